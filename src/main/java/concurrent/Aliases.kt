package concurrent

typealias ResultSetter = futures.Completer

typealias PendingFuture = java.util.concurrent.Future<*>
