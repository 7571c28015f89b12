package app.codec.api;

import qhs.interfaces.ServerStatus;

public interface RequestRouter {

	WorkerThread2 selectWorker(HeaderWriter h0);

	void dispatch(ServerStatus h0, WorkerState h1, ConnectionAcceptor h2);

	void addRoute(WorkerThread2 h0);

	void removeRoute(WorkerThread2 h0);

}
