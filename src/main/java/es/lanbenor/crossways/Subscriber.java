package es.lanbenor.crossways;

import java.util.List;

/**
 * Receives the outcome of a background task on the UI thread.
 */
public interface Subscriber<T> {

	void success(List<T> results);

	void error(Exception exception);
}
