/*
 * Binds a session update id to an owner object used in two roles: invoked with a string payload,
 * it treats the owner as a ChannelDeserializer and sends the payload under that id. When a
 * completer is attached, it treats the owner as a SessionTaskQueue and queues a waiter for the id.
 */
package app.handlers;

import functions.UnaryFunction;

import futures.Completer;
import futures.Resolver;

import app.tauri.plugin.ChannelDeserializer;

import session.SessionTaskQueue;
import session.SessionUpdateWaiter;

public final class SessionUpdateCallback implements UnaryFunction, Resolver {
    public final Object owner;
    public final long sessionUpdateId;

    public SessionUpdateCallback(long id, Object owner) {
        this.owner = owner;
        this.sessionUpdateId = id;
    }

    @Override
    public final Object invoke(Object payload) {
        return ChannelDeserializer.send((ChannelDeserializer) this.owner, this.sessionUpdateId, (String) payload);
    }

    @Override
    public final String attachCompleter(Completer completer) {
        SessionTaskQueue queue = (SessionTaskQueue) this.owner;
        long id = this.sessionUpdateId;
        queue.enqueue(new SessionUpdateWaiter(id, completer));
        // The returned label embeds the id; for example, id 7 gives "waitForSessionUpdateId:7".
        return "waitForSessionUpdateId:" + id;
    }
}
