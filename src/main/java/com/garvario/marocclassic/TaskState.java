package com.garvario.marocclassic;

/**
 * Where a PlaylistFileStore or a PlaylistExpander is in its work. A manager sets CANCELLED on a
 * store from another thread to stop a load.
 */
public enum TaskState
{
	PENDING,
	RUNNING,
	FINISHED,
	CANCELLED,
	FAILED
}
