/*
 * Lets Kotlin code name futures.Completer as ResultSetter; both names refer to the same type.
 */
package concurrent

typealias ResultSetter = futures.Completer
