/* Stand-in for the Google Play expansion zip library's ZipResourceFile (com.android.vending.expansion.zipfile),
 * which can't be had here: reads the entries of expansion zip files with java.util.zip; an entry of a patch
 * file replaces the entry of the same name in the files added before it. */
package com.android.vending.expansion.zipfile;

import android.content.res.AssetFileDescriptor;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipResourceFile {

	private static class Entry {
		File mFile;
		ZipFile mZip;
		ZipEntry mZipEntry;
		long mHeaderOffset;
	}

	// Entry name -> the entry from the last file added that holds it.
	private HashMap<String, Entry> mEntries = new HashMap<String, Entry>();

	public ZipResourceFile(String zipFileName) throws IOException {
		addPatchFile(zipFileName);
	}

	public void addPatchFile(String zipFileName) throws IOException {
		File file = new File(zipFileName);
		ZipFile zip = new ZipFile(file);
		// java.util.zip does not tell where an entry lies in the file, so the offsets of the local headers
		// are read from the central directory.
		FileChannel channel = new RandomAccessFile(file, "r").getChannel();
		try {
			long size = channel.size();
			int tailSize = (int) Math.min(size, 22 + 0xffff);
			ByteBuffer tail = read(channel, size - tailSize, tailSize);
			// The end record is the last 22 bytes, followed only by the archive's comment.
			int end = tailSize - 22;
			while (tail.getInt(end) != 0x06054b50) {
				end--;
			}
			int count = tail.getShort(end + 10) & 0xffff;
			ByteBuffer dir = read(channel, tail.getInt(end + 16) & 0xffffffffL, tail.getInt(end + 12));
			int pos = 0;
			for (int i = 0; i < count; i++) {
				int nameLength = dir.getShort(pos + 28) & 0xffff;
				Entry entry = new Entry();
				entry.mFile = file;
				entry.mZip = zip;
				entry.mZipEntry = zip.getEntry(new String(dir.array(), pos + 46, nameLength, StandardCharsets.UTF_8));
				entry.mHeaderOffset = dir.getInt(pos + 42) & 0xffffffffL;
				mEntries.put(entry.mZipEntry.getName(), entry);
				pos += 46 + nameLength + (dir.getShort(pos + 30) & 0xffff) + (dir.getShort(pos + 32) & 0xffff);
			}
		} finally {
			channel.close();
		}
	}

	/**
	 * A descriptor over the entry's data in its zip file, or null when no file holds the name. Its declared
	 * length is the entry's size. A deflated entry's data can't be read through it: read it with
	 * getInputStream.
	 */
	public AssetFileDescriptor getAssetFileDescriptor(String assetPath) throws IOException {
		Entry entry = mEntries.get(assetPath);
		if (entry == null) {
			return null;
		}
		FileChannel channel = new RandomAccessFile(entry.mFile, "r").getChannel();
		long dataOffset;
		try {
			// The local header's name and extra field can differ in length from the central directory's.
			ByteBuffer lengths = read(channel, entry.mHeaderOffset + 26, 4);
			dataOffset = entry.mHeaderOffset + 30 + (lengths.getShort(0) & 0xffff) + (lengths.getShort(2) & 0xffff);
		} finally {
			channel.close();
		}
		ParcelFileDescriptor pfd = ParcelFileDescriptor.open(entry.mFile, ParcelFileDescriptor.MODE_READ_ONLY);
		return new AssetFileDescriptor(pfd, dataOffset, entry.mZipEntry.getSize());
	}

	/** The entry's bytes, or null when no file holds the name. */
	public InputStream getInputStream(String assetPath) throws IOException {
		Entry entry = mEntries.get(assetPath);
		if (entry == null) {
			return null;
		}
		return entry.mZip.getInputStream(entry.mZipEntry);
	}

	private static ByteBuffer read(FileChannel channel, long position, int length) throws IOException {
		ByteBuffer buffer = ByteBuffer.allocate(length).order(ByteOrder.LITTLE_ENDIAN);
		while (buffer.hasRemaining() && channel.read(buffer, position + buffer.position()) > 0) {
		}
		return buffer;
	}
}
