package norterex;

import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;

/**
 * Receives the steps of a long repository operation.
 */
final class Progress {
	static final Progress NONE = new Progress(step -> {
	});

	private final Consumer<String> sink;

	Progress(@NotNull Consumer<String> sink) {
		this.sink = sink;
	}

	void step(@NotNull String message) {
		sink.accept(message);
	}
}
