package net.zenromex.lib.io;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.file.Files;

/**
 * Reads a file's whole contents into a ByteBuffer when made, then streams them from memory.
 */
public class ByteBufferFileInputStream extends InputStream {

	private final ByteBuffer buffer;

	public ByteBufferFileInputStream(File file) throws IOException {
		buffer = ByteBuffer.wrap(Files.readAllBytes(file.toPath()));
	}

	@Override
	public int read() {
		// Masks to 0..255, because get returns a signed byte and -1 must mean only the end of the
		// stream.
		return buffer.hasRemaining() ? buffer.get() & 0xff : -1;
	}

	@Override
	public int read(byte[] b, int off, int len) {
		// A zero-length read returns 0, even at the end of the stream.
		if (len == 0) {
			return 0;
		}
		if (!buffer.hasRemaining()) {
			return -1;
		}
		int count = Math.min(len, buffer.remaining());
		buffer.get(b, off, count);
		return count;
	}

}
