/*
 * Makes SequenceResolver another name for SessionUpdateCallback without adding a type.
 */
package resolvers

typealias SequenceResolver = app.handlers.SessionUpdateCallback
