package norterex;

import java.nio.file.Path;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A configuration guarded by a read-write lock. When the outermost write lock is released, the
 * file is saved if its content changed.
 */
public final class LockedConfig extends ConfigStore {
	private final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();

	public LockedConfig(@NotNull Path file) {
		super(file);
	}

	@Nullable
	public Object readLocked(@NotNull Task task) {
		lock.readLock().lock();
		try {
			return task.run();
		}
		finally {
			lock.readLock().unlock();
		}
	}

	@Nullable
	public Object writeLocked(@NotNull Task task) {
		lock.writeLock().lock();
		try {
			final Object result = task.run();
			if (lock.getWriteHoldCount() == 1) {
				save();
			}
			return result;
		}
		finally {
			lock.writeLock().unlock();
		}
	}
}
