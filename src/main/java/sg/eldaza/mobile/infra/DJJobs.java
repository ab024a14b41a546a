/*
 * Hooks a task calls before and after its background work.
 */
package sg.eldaza.mobile.infra;

interface DJJobs {
	abstract void beforeExecute();
	abstract void afterExecute();
}
