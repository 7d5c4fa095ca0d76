/*
 * Empty type; TaskRunner casts it to DefaultExecutors to reach the executor getters.
 */
package app.logging;

public interface ExecutorProvider {

}
