package norterex;

import java.nio.file.Path;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;

/**
 * A configuration guarded by a read-write lock. When the outermost write lock is released, the
 * file is saved if its content changed.
 */
public final class LockedConfig extends ConfigStore {
	private final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();

	public LockedConfig(@NotNull Path file) {
		super(file);
	}

	public <T> T readLocked(@NotNull Supplier<T> task) {
		lock.readLock().lock();
		try {
			return task.get();
		}
		finally {
			lock.readLock().unlock();
		}
	}

	public <T> T writeLocked(@NotNull Supplier<T> task) {
		lock.writeLock().lock();
		try {
			final T result = task.get();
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
