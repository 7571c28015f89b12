/*
 * Declares starting, stopping and route removal for WorkerThread2 instances, plus configuration
 * with server status, worker state and an acceptor.
 */
package app.codec.api;

import qhs.interfaces.ServerStatus;

public interface RequestRouter {

	WorkerThread2 startThread(HeaderWriter sink);

	void configure(ServerStatus serverStatus, WorkerState workerState, ConnectionAcceptor acceptor);

	void stopThread(WorkerThread2 thread);

	void removeRoute(WorkerThread2 thread);

}
