/*
 * Packs files into zip archives and unpacks them, optionally running each entry's bytes through
 * password-based encryption with the JCE algorithm named by ALGORITHM. An encrypted entry holds an
 * 8-byte random salt followed by the ciphertext, keyed from the password with 100 iterations, and
 * every decrypting reader takes the first 8 bytes of an entry as that salt, so writers and readers
 * must keep this layout in step. Zipping recurses through a directory tree into one
 * ZipOutputStream, while unzipping streams entries through a ZipInputStream and resolves each
 * target under the destination folder. A separate path unpacks zip-crypto archives through
 * ZipDecryptInputStream, and single entries or all text entries can be read into memory under a
 * size cap. Progress callbacks get a running file count and a total counted in an earlier pass.
 */
package info.obteto.purejava.basicio;

import info.informatica.io.LimitedInputStream;
import info.obteto.purejava.datatype.IReportProgress;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.SecureRandom;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

/**
 * Helper for zip processing
 */
public class ZipHelper {

	/**
	 * Cap in bytes (10 * 1024 * 1024) on any single entry read into memory by the extract methods;
	 * a larger declared size is rejected before any bytes are read.
	 */
	private static final int MaxReadSingleFileSize = 10485760; // 10MB
	
	/**
	 * Used both to derive the key and to create the Cipher on every encrypt and decrypt path, so
	 * all entries written here can only be read back with this same value.
	 */
	private static final String ALGORITHM = "PBEWithMD5AndDES";
	
	/**
	 * Zip folder or file
	 * @param zipFilePath zip file path
	 * @param filePath absolute path of folder or file that need to be zipped
	 * @param password
	 * @return the number of zipped file 
	 * @throws Exception
	 */
	public static long zipWithIrregularCrypto(File zipFilePath, File filePath, String password) throws Exception {
		return zipWithIrregularCrypto(zipFilePath, filePath, null, password, null);
	}
	
	/**
	 * Zip folder or file
	 * @param zipFilePath zip file path
	 * @param filePath absolute path of folder or file that need to be zipped
	 * @param password
	 * @param progress Report progression of Zip processing
	 * @return the number of zipped file 
	 * @throws Exception
	 */
	public static long zipWithIrregularCrypto(File zipFilePath, File filePath, String password, IReportProgress progress) throws Exception {
		return zipWithIrregularCrypto(zipFilePath, filePath, null, password, progress);
	}
	
	/**
	 * Zip folder or file
	 * @param zipFilePath zip file path
	 * @param file absolute path of folder or file that need to be zipped
	 * @return the number of zipped file 
	 * @throws Exception
	 */
	public static long zipWithIrregularCrypto(File zipFilePath, File file) throws Exception {		
		return zipWithIrregularCrypto(zipFilePath, file, null, null, null);
	}

	/**
	 * Zip folder or file
	 * @param zipFilePath zip file path
	 * @param file absolute path of folder or file that need to be zipped
	 * @param base Relative path of file in zip
	 * @param password, password can be null
	 * @param progress Report progression of Zip processing
	 * @return the number of zipped file 
	 * @throws Exception
	 */
	public static long zipWithIrregularCrypto(File zipFilePath, File file, String base, String password, IReportProgress progress) throws Exception {        
        // Opening the FileOutputStream creates the archive file, or truncates it if it already
        // exists.
        ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zipFilePath));
        long totalFileCount = 0;
        // Counting walks the whole tree a second time, so it is done only when a progress listener
        // will use the total; without one, the total passed down stays 0.
        if(progress != null){
        	totalFileCount = FileHelper.getFileCount(file);
        }
        // Starts the recursion with preFileCount 0, so the first file zipped reports a count of 1.
        long fileCount = zipWithIrregularCrypto(zos, file, base, password, 0, totalFileCount, progress);
        zos.flush();
        zos.close();
        System.gc();
        return fileCount;
	}
	
	/**
	 * Recursive worker returning the number of regular files written under this node; directories
	 * add no count of their own. preFileCount is the number of files already written before this
	 * call, so each report is global. For example, a directory holding files a and b and then a
	 * subfolder with c reports 1 and 2, then the subfolder call gets preFileCount 2 and reports 3.
	 */
	private static long zipWithIrregularCrypto(ZipOutputStream zos, File file, String base, String password, long preFileCount, long totalFileCount, IReportProgress progress) throws Exception {		
        File[] files = null;
        long fileCount = 0;
        if (file.isDirectory()) {
            files = file.listFiles();
            // A directory entry ending in "/" is written only for a non-empty base. The top-level
            // call passes a null base, so the chosen folder itself gets no entry and its children
            // sit at the archive root. With base "docs", the entry "docs/" is written and the
            // children become "docs/<name>".
            if(base != null && base.length() > 0){
            	zos.putNextEntry(new ZipEntry(base + "/"));
            }
            // processing base
            base = (base == null || base.length() == 0 ? "" : base + "/");
            // zip files
            for (int i = 0; i < files.length; i++) {
                // The child's relative path is built from the normalised base, so nesting depth in
                // the archive follows the directory tree.
                fileCount += zipWithIrregularCrypto(zos, files[i], base + files[i].getName(), password, preFileCount + fileCount, totalFileCount, progress);
            }
        } else {
        	// A file zipped directly with no base is stored under its own name; otherwise base
        	// already holds the full relative path built by the parent calls.
        	zos.putNextEntry(new ZipEntry(base == null || base.length() == 0 ? file.getName() : base));
            FileInputStream in = new FileInputStream(file);
            // A blank or all-whitespace password counts as none and stores the bytes unchanged;
            // the unzip and extract methods apply the same trim test, so both sides agree on which
            // entries are encrypted.
            if(password != null && !password.trim().equals("")){
            	PBEKeySpec keySpec = new PBEKeySpec(password.toCharArray());
                SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(ALGORITHM);
                SecretKey passwordKey = keyFactory.generateSecret(keySpec);                
                // A fresh random salt is drawn per file, so the same content under the same
                // password gives different bytes in each entry.
                byte[] salt = new byte[8];
                Random rnd = new SecureRandom();
                rnd.nextBytes(salt);
                int iterations = 100;
                PBEParameterSpec parameterSpec = new PBEParameterSpec(salt, iterations);
                Cipher cipher = Cipher.getInstance(ALGORITHM);
                cipher.init(Cipher.ENCRYPT_MODE, passwordKey, parameterSpec);
                // The salt is written in clear at the start of the entry, ahead of the ciphertext;
                // the decrypting readers read exactly these 8 bytes before starting their cipher.
                zos.write(salt);
                byte[] bufEn = new byte[64];
                int readBytesNum = 0;
                byte[] output = null;
                // Cipher.update returns null when the input so far does not fill a new block,
                // hence the null checks before writing.
                while((readBytesNum = in.read(bufEn)) != -1){
                	output = cipher.update(bufEn, 0, readBytesNum);
            		if(output != null){
            			zos.write(output);
            		}
                }
            	// doFinal flushes the last buffered block together with the padding; leaving it
            	// out would drop the tail of the file.
            	output = cipher.doFinal();
            	if(output != null){
            		zos.write(output);
            	}
            }else{
            	FileHelper.copyStream(in, zos);
            }
            in.close();
            zos.flush();
            // Only regular files are counted and reported; directory entries written above never
            // raise the count.
            fileCount += 1;
            // Report current zipping file count
            if(progress != null){
            	progress.currentProgress(preFileCount + fileCount, totalFileCount);
            }
        }
        return fileCount;
	}

	
	/**
	 * Zip a group of text files into a byte array with password support
	 * @param textFileMap Text file map, key is zipped file path, value is file text content
	 * @param password
	 * @return zipped bytes
	 * @throws Exception
	 */
	public static byte[] zipTextFilesWithIrregularCrypto(HashMap<String, String> textFileMap, String password) throws Exception {
		// Builds the whole archive in memory and returns its bytes; each map key becomes an entry
		// name, and each value's text is encoded with the platform default charset.
		ByteArrayOutputStream baos = null;
		try {
			baos = new ByteArrayOutputStream();
			ZipOutputStream zos = new ZipOutputStream(baos);
			Iterator<Map.Entry<String, String>> fileEntryIt = textFileMap.entrySet().iterator();
			Map.Entry<String, String> fileEntry = null;
			while(fileEntryIt.hasNext()){
				fileEntry = fileEntryIt.next();
				// Entry names get a leading "/"; extractAllTextFilesWithIrregularCrypto later
				// keeps only the last name component, so that prefix does not reach its map keys.
				zos.putNextEntry(new ZipEntry("/" + fileEntry.getKey()));
				if(password != null && password.length() > 0){
					// Unlike the file path, a password made only of spaces still encrypts here
					// because only the length is tested, while the readers' trim test would then
					// treat the entry as plain.
					zos.write(PBECrypto(fileEntry.getValue().getBytes(), password));
				}else{
					zos.write(fileEntry.getValue().getBytes());
				}
				zos.flush();
			}
			zos.close();
			return baos.toByteArray();
		} finally {
			if(baos != null){
				try {
					baos.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	public static long unzipWithIrregularCrypto(File zipFilePath, File destinationDir) throws Exception {        
		return unzipWithIrregularCrypto(zipFilePath, destinationDir, null, null);
	}

	public static long unzipWithIrregularCrypto(File zipFilePath, File destinationDir, String password) throws Exception {        
		return unzipWithIrregularCrypto(zipFilePath, destinationDir, password, null);
	}
	
	public static long unzipWithIrregularCrypto(File zipFilePath, File destinationDir, String password, IReportProgress progress) throws Exception {     
		ZipFile zipFile = null;
		long totalFileCount = 0;
		try {
			// ZipFile reads the archive's central directory to count non-directory entries, so the
			// progress total is known before extraction starts; it is closed before the file is
			// opened again for streaming.
			zipFile = new ZipFile(zipFilePath);
			totalFileCount = ZipHelper.getFileCount(zipFile);
		} finally{
			if(zipFile != null){
				try {
					zipFile.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
		// A second, separate stream over the same file performs the actual extraction in one
		// forward pass.
		ZipInputStream zis = null;
		try{
			zis = new ZipInputStream(new FileInputStream(zipFilePath));
			return unzipWithIrregularCrypto(zis, destinationDir, password, totalFileCount, progress);
		} finally{
			if(zis != null){
				try {
					zis.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			System.gc();
		}
	}
	
	/**
	 * Counts non-directory entries by reading the stream to its end; the stream is consumed and
	 * closed, since closing the ZipInputStream also closes the stream it wraps.
	 */
	public static long getFileCount(InputStream zipFileStream) throws Exception {   
		ZipInputStream zis = null;
		try{
			zis = new ZipInputStream(zipFileStream);
			return getFileCount(zis);
		} finally{
			if(zis != null){
				try {
					zis.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			System.gc();
		}
	}
	
	public static long unzipWithIrregularCrypto(InputStream zipFileStream, File destinationDir) throws Exception {
		return unzipWithIrregularCrypto(zipFileStream, destinationDir, null, 0, null);
	}

	public static long unzipWithIrregularCrypto(InputStream zipFileStream, File destinationDir, String password) throws Exception {
		return unzipWithIrregularCrypto(zipFileStream, destinationDir, password, 0, null);
	}
	
	/**
	 * Wraps the caller's stream and always closes it, on success or failure, so the caller cannot
	 * reuse it afterwards; totalFileCount is passed to progress as given and is not computed here.
	 */
	public static long unzipWithIrregularCrypto(InputStream zipFileStream, File destinationDir, String password, long totalFileCount, IReportProgress progress) throws Exception {
		ZipInputStream zis = null;
		try{
			zis = new ZipInputStream(zipFileStream);
			return unzipWithIrregularCrypto(zis, destinationDir, password, totalFileCount, progress);
		} finally{
			if(zis != null){
				try {
					zis.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			System.gc();
		}
	}
	
	/**
	 * Shared extraction loop for both public entry points; returns how many regular files were
	 * written, so directory entries are created but not counted.
	 */
	private static long unzipWithIrregularCrypto(ZipInputStream zis, File destinationDir, String password, long totalFileCount, IReportProgress progress) throws Exception {
		long fileCount = 0;
		ZipEntry entry;
		FileOutputStream fos = null;
		File entryDestination;
		try{
			// getNextEntry positions zis at the start of each entry's data, so every read below
			// stops at that entry's end.
			while ((entry = zis.getNextEntry()) != null) {
				if(entry.isDirectory()){
					// Directory entries also go through resolveEntryDestination, so an entry name
					// resolving outside destinationDir aborts the whole extraction with an
					// IOException.
					resolveEntryDestination(destinationDir, entry.getName()).mkdirs();
					continue;
				}
				entryDestination = resolveEntryDestination(destinationDir, entry.getName());
				File parentPath = entryDestination.getParentFile();
				if (parentPath != null && !parentPath.exists()) {
					parentPath.mkdirs();
				}
				entryDestination.createNewFile();
				
				fos = new FileOutputStream(entryDestination);
				// The same blank-password rule as zipping decides whether each entry is read as
				// salt plus ciphertext or copied as-is; all entries in one call are treated the
				// same way.
				if(password != null && !password.trim().equals("")){
					PBEKeySpec keySpec = new PBEKeySpec(password.toCharArray());
					SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(ALGORITHM);
					SecretKey passwordKey = keyFactory.generateSecret(keySpec);
					byte[] salt = new byte[8];
					// Takes the leading 8 bytes of the entry as the salt written at zip time; the
					// cipher must be initialised with it before any ciphertext is read.
					zis.read(salt);
					int iterations = 100;
					PBEParameterSpec parameterSpec = new PBEParameterSpec(salt, iterations);
					Cipher cipher = Cipher.getInstance(ALGORITHM);
					cipher.init(Cipher.DECRYPT_MODE, passwordKey, parameterSpec);

					byte[] bufDe = new byte[64];
					int readBytesNum = 0;
					byte[] output = null;
					// Reading zis returns -1 at the end of the current entry, not the end of the
					// archive, which ends this loop once per file.
					while((readBytesNum = zis.read(bufDe)) != -1){
						output = cipher.update(bufDe, 0, readBytesNum);
						if(output != null){
							fos.write(output);
						}
					}
					// With a wrong password the final block's padding usually fails to check, so
					// the failure tends to surface here as an exception rather than as corrupt
					// output.
					output = cipher.doFinal();
					if(output != null){
						fos.write(output);
					}
				}else{
					FileHelper.copyStream(zis, fos);
				}
				fos.flush();
	            fos.close();
	            // Clearing fos after closing keeps the finally block from closing the same stream
	            // twice; the finally then closes only a stream left open when an exception hits
	            // mid-entry.
	            fos = null;
	            fileCount += 1;
	            // Report current unzipped file count
	            if(progress != null){
	            	progress.currentProgress(fileCount, totalFileCount);
	            }
			}
		}finally{
			if(fos != null){
				fos.flush();
	            fos.close();
			}
		}
		return fileCount;
	}
	
	/**
	 * Unzip with zip crypto
	 * @param zipFilePath
	 * @param destinationDir
	 * @param password
	 * @return the number of unzipped file
	 * @throws Exception
	 */
	public static long unzipWithZipCrypto(File zipFilePath, File destinationDir, String password) throws Exception {        
		return unzipWithZipCrypto(zipFilePath, destinationDir, password, null);
	}

	/**
	 * Opens the archive twice, once to count files for progress and once to extract, because each
	 * ZipInputStream pass consumes its stream.
	 */
	public static long unzipWithZipCrypto(File zipFilePath, File destinationDir, String password, IReportProgress progress) throws Exception {        
		// ZipFile refuses encrypted entries: the count reads the decrypted bytes.
		long totalFileCount = ZipHelper.getFileCount(new ZipDecryptInputStream(new FileInputStream(zipFilePath), password));
		
		ZipDecryptInputStream zdis = null;
		ZipInputStream zis = null;
		try {
			// The decrypting stream sits below ZipInputStream, so zip parsing sees only plain
			// bytes and the entries are copied without any per-entry cipher.
			zdis = new ZipDecryptInputStream(new FileInputStream(zipFilePath), password);
			zis = new ZipInputStream(zdis);
			return unzipWithZipCrypto(zis, destinationDir, totalFileCount, progress);
		} finally{
			if(zis != null){
				try {
					zis.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if(zdis != null){
				try {
					zdis.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			System.gc();
		}
	}
	
	/**
	 * Same loop shape as the irregular-crypto extractor, including path resolution and directory
	 * handling, but with no salt or cipher step per entry.
	 */
	private static long unzipWithZipCrypto(ZipInputStream zis, File destinationDir, long totalFileCount, IReportProgress progress) throws Exception {        
		ZipEntry entry;
		long fileCount = 0;
		File entryDestination;
		FileOutputStream fos = null;
		try{
			while ((entry = zis.getNextEntry()) != null) {
				if(entry.isDirectory()){
					resolveEntryDestination(destinationDir, entry.getName()).mkdirs();
					continue;
				}
				entryDestination = resolveEntryDestination(destinationDir, entry.getName());
				File parentPath = entryDestination.getParentFile();
				if (parentPath != null && !parentPath.exists()) {
					parentPath.mkdirs();
				}
				entryDestination.createNewFile();
				
				fos = new FileOutputStream(entryDestination);
				// copyStream reads zis, which ends at the current entry's end, so one call copies
				// one file.
				FileHelper.copyStream(zis, fos);
				fos.flush();
	            fos.close();
	            fos = null;
	            fileCount += 1;
	            // Report current unzipped file count
	            if(progress != null){
	            	progress.currentProgress(fileCount, totalFileCount);
	            }
			}
		}finally{
			if(fos != null){
				fos.flush();
	            fos.close();
			}
		}
		return fileCount;
	}
	
	/**
	 *	Extract a single file from Zip file, the size of this file can't exceed the max size.
	 * @param zipFilePath
	 * @param filePathInZip
	 * @param zipPassword
	 * @throws Exception
	 */
	public static InputStream extractFileWithIrregularCrypto(String zipFilePath, String filePathInZip, String zipPassword) throws Exception {
		return extractFileWithIrregularCrypto(new FileInputStream(zipFilePath), filePathInZip, zipPassword);
	}
	
	/**
	 *	Extract a single file from Zip file, the size of this file can't exceed the max size.
	 * @param zipFilePath
	 * @param filePathInZip
	 * @param zipPassword
	 * @throws Exception
	 */
	public static InputStream extractFileWithIrregularCrypto(File zipFilePath, String filePathInZip, String zipPassword) throws Exception {
		return extractFileWithIrregularCrypto(new FileInputStream(zipFilePath), filePathInZip, zipPassword);
	}
	
	/**
	 *	Extract a single file from Zip file, the size of this file can't exceed the max size.
	 * @param is
	 * @param filePathInZip
	 * @param zipPassword
	 * @return the file content, or null if the file is not found
	 * @throws Exception
	 */
	public static InputStream extractFileWithIrregularCrypto(InputStream is, String filePathInZip, String zipPassword) throws Exception {
		// Scans entries in order and stops at the first whose name matches; if none matches, the
		// stream is read to the end and null is returned.
		ZipInputStream zis = null;
		// Backslashes are turned into slashes in both the requested path and each entry name, so
		// "dir\\a.txt" matches an entry stored as "dir/a.txt".
		filePathInZip = filePathInZip.replace('\\', '/');
		try{
			zis = new ZipInputStream(is);
			ZipEntry entry;
			while((entry = zis.getNextEntry()) != null){
				if(entry.getName().replace('\\', '/').equals(filePathInZip)){
					if(entry.isDirectory()){ // can't do anything for directory
						throw new IOException("Specific file is a directory.");
					}
					ByteArrayOutputStream bos;
					// Restrict size of read file; an unknown size (-1) is limited while reading.
					if(entry.getSize() > MaxReadSingleFileSize){
						throw new IOException("Specific file exceed max size.");
					}else{
						bos = new ByteArrayOutputStream();
					}
					// The salt, the ciphertext and the plain copy are all read through this
					// wrapper, so the limit applies to the entry's stored bytes.
					InputStream entryStream = new LimitedInputStream(zis, MaxReadSingleFileSize);
					if(zipPassword != null && !zipPassword.trim().equals("")){
						PBEKeySpec keySpec = new PBEKeySpec(zipPassword.toCharArray());
						SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(ALGORITHM);
						SecretKey passwordKey = keyFactory.generateSecret(keySpec);
						byte[] salt = new byte[8];
						// The salt comes from the same limited stream, so its 8 bytes count toward
						// the limit.
						entryStream.read(salt);
						int iterations = 100;
						PBEParameterSpec parameterSpec = new PBEParameterSpec(salt, iterations);
						Cipher cipher = Cipher.getInstance(ALGORITHM);
						cipher.init(Cipher.DECRYPT_MODE, passwordKey, parameterSpec);

						byte[] bufDe = new byte[64];
						int readBytesNum = 0;
						byte[] output = null;
						while((readBytesNum = entryStream.read(bufDe)) != -1){
							output = cipher.update(bufDe, 0, readBytesNum);
							if(output != null){
								bos.write(output);
							}
						}
						output = cipher.doFinal();
						if(output != null){
							bos.write(output);
						}
						bos.flush();
					}else{
						FileHelper.copyStream(entryStream, bos);
					}
					// The result is a copy held in memory, so it stays readable after the finally
					// block closes zis and with it the caller's input stream.
					ByteArrayInputStream bis = new ByteArrayInputStream(bos.toByteArray());
					bos.close();
					return bis;
				}
			}
		}finally{
			if(zis != null){
				try {
					zis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			System.gc();
		}
		// Reached only when no entry name matched; a matching directory or an oversized entry
		// throws instead.
		return null;
	}	
	
	/**
	 * Extract all text file from Zip file, but not included the folder in zip.
	 * @param is
	 * @param zipPassword
	 * @return map of file name to text content
	 * @throws Exception
	 */
	public static HashMap<String, String> extractAllTextFilesWithIrregularCrypto(InputStream is, String zipPassword) throws Exception{
		// Returns every non-directory entry decoded by FileHelper.readTextFile, keyed by its last
		// name component; a single oversized entry aborts the whole call with an IOException.
		HashMap<String, String> textFileMap = new HashMap<String, String>();
		ZipInputStream zis = null;
		try{
			zis = new ZipInputStream(is);
			ZipEntry entry;
			ByteArrayOutputStream bos;
			while((entry = zis.getNextEntry()) != null){
				if(entry.isDirectory()){ // can't do anything for directory
					continue;
				}
				
				// Restrict size of read file; an unknown size (-1) is limited while reading.
				if(entry.getSize() > MaxReadSingleFileSize){
					throw new IOException("Specific file exceed max size.");
				}
				InputStream entryStream = new LimitedInputStream(zis, MaxReadSingleFileSize);
				if(zipPassword != null && !zipPassword.trim().equals("")){
					bos = new ByteArrayOutputStream();
					PBEKeySpec keySpec = new PBEKeySpec(zipPassword.toCharArray());
					SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(ALGORITHM);
					SecretKey passwordKey = keyFactory.generateSecret(keySpec);
					byte[] salt = new byte[8];
					entryStream.read(salt);
					int iterations = 100;
					PBEParameterSpec parameterSpec = new PBEParameterSpec(salt, iterations);
					Cipher cipher = Cipher.getInstance(ALGORITHM);
					cipher.init(Cipher.DECRYPT_MODE, passwordKey, parameterSpec);
					byte[] bufDe = new byte[64];
					int readBytesNum = 0;
					byte[] output = null;
					while((readBytesNum = entryStream.read(bufDe)) != -1){
						output = cipher.update(bufDe, 0, readBytesNum);
						if(output != null){
							bos.write(output);
						}
					}
					output = cipher.doFinal();
					if(output != null){
						bos.write(output);
					}
					bos.flush();
					
					ByteArrayInputStream bis = new ByteArrayInputStream(bos.toByteArray());
					bos.close();
					// new File(name).getName() drops folders and the leading "/", so entries
					// "a/x.txt" and "b/x.txt" share the key "x.txt" and the later one overwrites
					// the earlier.
					textFileMap.put(new File(entry.getName()).getName(), FileHelper.readTextFile(bis));
					bis.close();
				}else{
					textFileMap.put(new File(entry.getName()).getName(), FileHelper.readTextFile(entryStream));
				}
			}
		}finally{
			if(zis != null){
				try {
					zis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			System.gc();
		}		
		return textFileMap;
	}
	
	/**
	 * Maps an entry name to a file under destinationDir and rejects any whose canonical path
	 * leaves that folder. For example, with destinationDir "/out", the entry "../etc/x" resolves
	 * to "/etc/x" and throws, while "sub/x" resolves to "/out/sub/x" and is returned.
	 */
	private static File resolveEntryDestination(File destinationDir, String entryName) throws IOException {
		File destination = new File(destinationDir, entryName);
		String basePath = destinationDir.getCanonicalPath();
		String destinationPath = destination.getCanonicalPath();
		// Comparing against the base plus a separator keeps a sibling such as "/outside" from
		// passing as a child of "/out"; the check for an existing trailing separator covers a root
		// folder, whose canonical path already ends with one.
		String basePrefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		// A name resolving to the destination folder itself is accepted, so an entry such as "./"
		// only reaches mkdirs on the existing folder.
		if (!destinationPath.equals(basePath) && !destinationPath.startsWith(basePrefix)) {
			throw new IOException("Zip entry is outside of the destination folder: " + entryName);
		}
		return destination;
	}
	
	/**
	 * Reads the central directory without decompressing any data; directories are skipped so the
	 * total matches the per-file counts reported during extraction.
	 */
	private static long getFileCount(ZipFile zipFile){
		long fileCount = 0;
		Enumeration<? extends ZipEntry> emu = zipFile.entries();
		ZipEntry entry;
		while (emu.hasMoreElements()) {
			entry = emu.nextElement();
			if (!entry.isDirectory()) {
				fileCount ++;
			}
		}
		return fileCount;
	}
	
	/**
	 * Walks every local entry header, so the stream ends up fully consumed.
	 */
	private static long getFileCount(ZipInputStream zis) throws IOException{
		long fileCount = 0;
		ZipEntry entry;
		while((entry = zis.getNextEntry()) != null){
			if(!entry.isDirectory()){
				fileCount ++;
			}
		}
		return fileCount;
	}
	
	/**
	 * Encrypts a whole byte array in memory into the same salt-then-ciphertext layout the file
	 * zipping path writes, so the extract methods can decrypt either form.
	 */
	private static byte[] PBECrypto(byte[] source, String password) throws Exception {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
        
        PBEKeySpec keySpec = new PBEKeySpec(password.toCharArray());
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(ALGORITHM);
        SecretKey passwordKey = keyFactory.generateSecret(keySpec);
        
        byte[] salt = new byte[8];
        Random rnd = new SecureRandom();
        rnd.nextBytes(salt);
        int iterations = 100;
        PBEParameterSpec parameterSpec = new PBEParameterSpec(salt, iterations);
        
        Cipher cipher = Cipher.getInstance(ALGORITHM);
        cipher.init(Cipher.ENCRYPT_MODE, passwordKey, parameterSpec);
        // The salt goes first in the output buffer, ahead of the ciphertext, matching the 8-byte
        // salt read at the start of every decrypting reader.
        baos.write(salt);
        
        byte[] output = cipher.update(source, 0, source.length);
        if(output != null){
        	baos.write(output);
        }
        
        output = cipher.doFinal();
    	if(output != null){
    		baos.write(output);
    	}
    	baos.flush();
    	
    	byte[] result = baos.toByteArray();
    	baos.close();
    	return result;
	}
}
