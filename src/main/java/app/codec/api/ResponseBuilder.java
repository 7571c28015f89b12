/*
 * Builds a ServerInstance from a ServerStatus and ResponseOptions.
 */
package app.codec.api;

import qhs.interfaces.ServerStatus;

public interface ResponseBuilder {

	public ServerInstance build(ServerStatus serverStatus, ResponseOptions responseOptions);
}
