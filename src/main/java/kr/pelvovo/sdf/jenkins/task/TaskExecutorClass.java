package kr.pelvovo.sdf.jenkins.task;

import org.springframework.core.task.SimpleAsyncTaskExecutor;
import org.springframework.core.task.TaskExecutor;
import org.springframework.stereotype.Component;

/**
 * Runs each build task on a thread of its own.
 */
@Component("taskExecutorClass")
public class TaskExecutorClass {

	private final TaskExecutor taskExecutor = new SimpleAsyncTaskExecutor("jobBuildTask-");

	public TaskExecutor getTaskExecutor() {
		return taskExecutor;
	}
}
