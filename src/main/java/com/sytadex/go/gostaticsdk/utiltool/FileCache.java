/*
 * Saves byte arrays to files and reads them back: on save, data is gzip-compressed and then
 * encrypted with CryptTool, and loading reverses both steps. saveCache holds an exclusive file
 * lock while writing, so concurrent writers to the same file take turns. getCache reads without
 * locking. Both methods swallow I/O failures internally: a failed save writes nothing further and
 * a missing file loads as null.
 */
package com.sytadex.go.gostaticsdk.utiltool;

import com.sytadex.go.gostaticsdk.encrypt.CryptTool;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class FileCache {

	/**
	 * 保存缓存文件
	 * @param filePath	文件路径
	 * @param data 需要缓存的数据
	 */
	public void saveCache(String filePath, byte[] data) {
		// Compression runs before encryption, so getCache must undo them in the opposite order:
		// decrypt first, then decompress.
		byte[] customRet = compress(data);
		FileOutputStream fos = null;
		try {
			byte[] customBytes = CryptTool.encrypt(customRet);

			File file = UtilTool.createNewFile(filePath, false);

			fos = new FileOutputStream(file);
			FileChannel channel = fos.getChannel();
			// tryLock returns null while another process holds an overlapping lock, so the loop
			// polls every 200 ms until it succeeds. An interrupt only prints a stack trace, and
			// polling continues.
			FileLock lock = channel.tryLock();
			while (lock == null) {
				try {
					UtilTool.log("StatisticsManager", "cahe locked by other ,wait...");
					Thread.currentThread().sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				lock = channel.tryLock();
			}
			fos.write(customBytes);
			fos.flush();
			// The lock is released after flush but before the stream is closed in finally.
			if (lock != null) {
				lock.release();
			}
		} catch (UnsupportedEncodingException e) {
			/* 缓存失败 */
		} catch (IOException e) {
			/* 缓存失败 */
		} finally {
			if (null != fos) {
				try {
					fos.close();
				} catch (IOException e) {
				}
			}
		}
	}


	/**
	 * 获取缓存数据
	 * @param filePath 缓存文件路径
	 */
	public byte[] getCache(String filePath) {
		// Stays null when no file exists at filePath.
		byte[] streamByte = null;
		File cache = new File(filePath);
		if (cache.exists()) {
			// 有缓存文件
			InputStream is = null;
			try {
				is = new FileInputStream(cache);
				// The whole file is read into memory first, because decryption and decompression
				// both work on complete arrays.
				streamByte = toByteArray(is);
				streamByte = CryptTool.decrypt(streamByte);
				streamByte = decompress(streamByte);
			} catch (FileNotFoundException e) {
				/* 缓存获取失败 */
			} catch (IOException e) {
				/* 缓存获取失败 */
			} catch (Exception e) {
				/* 缓存获取失败 */
			} finally {
				if (null != is) {
					try {
						is.close();
					} catch (IOException e) {
					}
				}
			}
		}
		return streamByte;
	}


	// 将InputStream转为byte[]
	private byte[] toByteArray(InputStream input) throws IOException {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		copy(input, output);
		return output.toByteArray();
	}


	// 将InputStream转为OUTPUTStream
	private int copy(InputStream input, OutputStream output) throws IOException {
		// Reads 4 KB chunks until read returns -1, and count totals the bytes copied; for example,
		// a 10,000-byte stream arrives as 4096 + 4096 + 1808. Any exception, including runtime
		// ones, is rethrown wrapped in IOException.
		byte[] buffer = new byte[1024 * 4];
		int count = 0;
		int n = 0;
		try {
			while (-1 != (n = input.read(buffer))) {
				output.write(buffer, 0, n);
				count += n;
			}
		} catch (Exception e) {
			throw new IOException(e);
		}
		return count;
	}



	/**
	 * 数据压缩
	 */
	private byte[] compress(byte[] customBytes) {
		// A null input yields null, and so does any gzip failure.
		if (null != customBytes) {
			try {
				return gzip(customBytes);
			} catch (Exception e) {
				// 压缩过程, 抛异常, 则返回null
				return null;
			}
		}
		return null;
	}

	/**
	 * 数据解压缩
	 */
	private byte[] decompress(byte[] customRet) {
		if (null != customRet) {
			try {
				byte[] uncompress = ungzip(customRet);
				return uncompress;
			} catch (Exception e) {
				// 解压缩过程, 抛异常, 则返回null
				return null;
			}
		}
		return null;
	}


	private byte[] ungzip(byte[] bytes) throws Exception {
		ByteArrayInputStream bais = null;
		GZIPInputStream gis = null;
		try {
			bais = new ByteArrayInputStream(bytes);
			gis = new GZIPInputStream(bais);
			// toByteArray drains the GZIPInputStream, which inflates as it is read, so the result
			// is the full decompressed payload; a bad gzip header makes the constructor throw
			// instead.
			return toByteArray(gis);
		} catch (Exception e) {
			throw e;
		} finally {
			if (gis != null) {
				try {
					gis.close();
				} catch (Exception e) {
				}
			}
			if (bais != null) {
				try {
					bais.close();
				} catch (Exception e) {
				}
			}
		}
	}


	private byte[] gzip(byte[] bytes) throws Exception {
		ByteArrayOutputStream baos = new ByteArrayOutputStream(1000);
		GZIPOutputStream gos = null;
		try {
			gos = new GZIPOutputStream(baos);
			gos.write(bytes);
			gos.flush();

		} catch (Exception e) {
			throw e;
		} finally {
			try {
				if (gos != null) {
					// Closing the gzip stream writes its trailer. The toByteArray call below must
					// run after this close, or the output would be truncated and could not be
					// decoded.
					gos.close();
				}
			} catch (Exception e) {
			}
		}
		return baos.toByteArray();
	}

}
