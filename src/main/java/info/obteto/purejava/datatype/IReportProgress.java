package info.obteto.purejava.datatype;

/**
 * Receives the progress of a long task, e.g. the files zipped so far.
 */
public interface IReportProgress {

	/**	@param total 0 when unknown. */
	void currentProgress(long done, long total);
}
