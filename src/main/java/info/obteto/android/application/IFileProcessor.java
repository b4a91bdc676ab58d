/*
 * Callback that turns an open stream into a value of type T and may throw any exception.
 */
package info.obteto.android.application;

import java.io.InputStream;

/**
 * Turns the stream of a file read by UnifiedPathHelper.readFileWithNoException into a result; the caller closes the stream.
 */
public interface IFileProcessor<T> {
	T process(InputStream is) throws Exception;
}
