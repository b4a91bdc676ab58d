package info.obteto.android.application;

import android.content.res.AssetManager;

import info.obteto.purejava.basicio.ZipHelper;
import info.obteto.purejava.datatype.ByRef;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class UnifiedPathHelper {

	public final static char UnifiedPathSeparator = '/';

	// <b> AND <assets> can only be at around the root of a path.
	public final static String ZipFileMark = "<b>";
	public final static String AssetsRootMark = "<assets>";

	/**
	 * Get a InputStream from a unified path. A path that starts with "<assets>" is read from the asset file system, any other path is read from the physical file system. A "<b>" mark at
	 * the begin of the path means that the file is inside a zip file. Backslashes are treated as "/", which separates the directory and file name.
	 * 
	 * @param unifiedPath
	 *        The unified path.
	 * @param pwd
	 *        The password of the zip file, if any.
	 * @return the InputStream of a file from a unified path.
	 * @throws Exception
	 */
	public static InputStream readFile(String unifiedPath, String pwd) throws Exception {
		InputStream fis;
		// Backslashes are turned into '/' first, so the asset and zip checks below accept either
		// separator.
		unifiedPath = unifiedPath.replace('\\', '/');
		String pathOnFileSystem = ThisApplicationBase.getInstance().applyAppVariable(unifiedPath);
		if (pathOnFileSystem.startsWith(AssetsRootMark)) {
			// the file is under assets folder.
			AssetManager assets = ThisApplicationBase.getInstance().getResources().getAssets();
			// Skips the mark and the one separator after it: "<assets>/a/b.txt" becomes "a/b.txt".
			// A path of just "<assets>" throws StringIndexOutOfBoundsException.
			String relativePath = pathOnFileSystem.substring(AssetsRootMark.length() + 1);
			ByRef<Integer> indexOfSeprator = new ByRef<>();
			// For "<b>data.zip/x/y.txt" this gives zip path "data.zip" and separator index 11, so
			// the entry read is "x/y.txt".
			String zipFilePath = getZipFilePath(relativePath, indexOfSeprator);
			if (zipFilePath == null)
				fis = assets.open(relativePath); // do not close the returned input stream here. The caller should do it.
			else {
				String pathInZip = relativePath.substring(indexOfSeprator.getValue() + 1);
				InputStream zipIS;
				zipIS = assets.open(zipFilePath);
				// The zip stream is closed before returning, also when extraction throws. Only the
				// extracted stream reaches the caller, who must close it.
				try {
					fis = ZipHelper.extractFileWithIrregularCrypto(zipIS, pathInZip, pwd);
				} finally {
					zipIS.close();
				}
			}
		} else {
			// the file is under normal file system.
			ByRef<Integer> indexOfSeprator = new ByRef<>();
			String zipFilePath = getZipFilePath(pathOnFileSystem, indexOfSeprator);
			if (zipFilePath == null)
				fis = new FileInputStream(pathOnFileSystem); // do not close the returned input stream here. The caller should do it.
			else {
				String pathInZip = pathOnFileSystem.substring(indexOfSeprator.getValue() + 1);
				InputStream fisCompressed = new FileInputStream(zipFilePath);
				try {
					fis = ZipHelper.extractFileWithIrregularCrypto(fisCompressed, pathInZip, pwd);
				} finally {
					fisCompressed.close();
				}
			}
		}
		return fis;
	}

	/**
	 * 
	 * @param unifiedPath
	 *        The unified path
	 * @return <p>
	 *         An array of strings naming the files and directories in the directory denoted by this abstract pathname.
	 *         </p>
	 *         <p>
	 *         Just like File.list() that may return null, this method can also return null. Refer to the Java API doc of File.list().
	 *         </p>
	 *         <p>
	 *         Because the returned string array only includes the name of a file or a folder, after the path is split into an array, you may need to concatenate each string in this array with
	 *         parent path in order to get the file's path.
	 *         </p>
	 * @throws Exception
	 */
	public static String[] listFile(String unifiedPath, String pwd) throws Exception {
		// Zip paths are rejected with an exception. A plain directory may yield null, as with
		// File.list().
		String[] relativePaths;
		unifiedPath = unifiedPath.replace('\\', '/');
		String pathOnFileSystem = ThisApplicationBase.getInstance().applyAppVariable(unifiedPath);
		if (pathOnFileSystem.startsWith(AssetsRootMark)) {
			// the file is under assets folder.
			AssetManager assets = ThisApplicationBase.getInstance().getResources().getAssets();
			String relativePath = pathOnFileSystem.substring(AssetsRootMark.length() + 1);
			ByRef<Integer> indexOfSeprator = new ByRef<>();
			String zipFilePath = getZipFilePath(relativePath, indexOfSeprator);
			if (zipFilePath == null)
				relativePaths = assets.list(relativePath);
			else
				throw new Exception("Not implemented.");
		} else {
			// the file is under normal file system.
			ByRef<Integer> indexOfSeprator = new ByRef<>();
			String zipFilePath = getZipFilePath(pathOnFileSystem, indexOfSeprator);
			if (zipFilePath == null) {
				File dir = new File(pathOnFileSystem);
				relativePaths = dir.list();
			}
			else
				throw new Exception("Not implemented.");
		}
		return relativePaths;
	}

	/**
	 * 
	 * @param unifiedPath
	 * @param pwd
	 * @param processor
	 * @return Returned value from <code>IFileProcessor.process()</code>. If any exception is thrown at any step, an error message is logged and null is returned.
	 */
	public static <T> T readFileWithNoException(String unifiedPath, String pwd, IFileProcessor<T> processor){
		// Any failure, including one thrown by the processor, is printed and turns into null. The
		// stream is always closed here, so the processor must not keep it after process() returns.
		T result;
		InputStream is = null;
		try {
			is = readFile(unifiedPath, pwd);
			result = processor.process(is);
		} catch (Exception e) {
			result = null;
			e.printStackTrace();
		} finally {
			if(is != null){
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}

	/**
	 * Combine a part of a path with another part of a path into one path, using '/' as the separator.
	 * @param unifiedPathPart1
	 * @param unifiedPathPart2
	 * @return The combined path.
	 */
	public static String combinePath(String unifiedPathPart1, String unifiedPathPart2){
		String combinedPath;
		// Examples: ("a/", "b") and ("a", "b") both give "a/b". ("a/", "") gives "a". An empty or
		// null first part returns the second part unchanged, even if it is null.
		if(unifiedPathPart1 == null || unifiedPathPart1.length() == 0)
			combinedPath = unifiedPathPart2;
		else if(unifiedPathPart1.endsWith(String.valueOf( UnifiedPathSeparator))){
			if(unifiedPathPart2 == null || unifiedPathPart2.length() == 0)
				combinedPath = unifiedPathPart1.substring(0, unifiedPathPart1.length() - 1);
			else
				combinedPath = unifiedPathPart1 + unifiedPathPart2;
		}else{
			if(unifiedPathPart2 == null || unifiedPathPart2.length() == 0)
				combinedPath = unifiedPathPart1;
			else
				combinedPath = unifiedPathPart1 + UnifiedPathSeparator + unifiedPathPart2;
		}
		return combinedPath;
	}

	/**
	 * Get the parent directory of a unified path. If the path is itself of a file, the parent is the folder of the file. If the path is of a folder, then parent is the parent folder of that 
	 * folder. If the path is the root of the file system (e.g. <code>C:/</code>), then <code>null</code> is returned. If given the path string <code>/</code> , then <code>null</code> is returned. 
	 * If given <code>C:<code> , then <code>null</code> is returned. If given <code>a/b/</code> , then <code>a</code> is returned.
	 * @param unifiedPath
	 * @return parent dir
	 */
	public static String getParentDir(String unifiedPath){
		String parentDir = null;
		// Examples: "a/b" and "a/b/" give "a"; "/" and "C:/" give null; "/x" gives "", not null. A
		// null path throws NullPointerException.
		int index = unifiedPath.lastIndexOf(UnifiedPathSeparator);
		if (index >= 0) {
			if (index == unifiedPath.length() - 1) {
				// A trailing separator is ignored by searching again from just before it.
				index = unifiedPath.lastIndexOf(UnifiedPathSeparator, index - 1);
				if (index < 0)
					return parentDir;
			}
			parentDir = unifiedPath.substring(0, index);
		}
		return parentDir;
	}

	// <b> is expected at the begin of the path. indexOfSeprator represents the first separator after <b>. If return null,
	// it means the file is not in a zip file.
	private static String getZipFilePath(String relativePathNotIncludingAssetsRoot, ByRef<Integer> indexOfSeprator) {
		String zipFilePath;
		int indexOfZip = relativePathNotIncludingAssetsRoot.indexOf(ZipFileMark);
		if (indexOfZip < 0)
			zipFilePath = null;
		else {
			// The separator is searched from the mark onward, so "<b>" must be followed by a '/'
			// somewhere, or IllegalArgumentException is thrown.
			indexOfSeprator.setValue(relativePathNotIncludingAssetsRoot.indexOf(UnifiedPathSeparator, indexOfZip));
			if (indexOfSeprator.getValue() < 0)
				throw new IllegalArgumentException("Invalid unified path.");
			// Every "<b>" in the prefix is removed, not just the first.
			zipFilePath = relativePathNotIncludingAssetsRoot.substring(0, indexOfSeprator.getValue()).replace(ZipFileMark, ""); // assume the <b> is only at the begin of the path. 
		}
		return zipFilePath;
	}
}
