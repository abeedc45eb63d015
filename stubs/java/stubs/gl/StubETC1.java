// Stands in for the native side of android.opengl.ETC1: reads the 16-byte PKM header as ETC1Util.createTexture needs.
package stubs.gl;

import android.opengl.ETC1;

import java.nio.Buffer;
import java.nio.ByteBuffer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The header, from the buffer's position: "PKM 10", format (0 is ETC1 without mipmaps), encoded
 * width and height (multiples of 4), then the original width and height, each a big-endian
 * unsigned short.
 */
@Implements(ETC1.class)
public class StubETC1 {

	private static int readShort(Buffer header, int offset) {
		ByteBuffer bytes = (ByteBuffer) header;
		int at = bytes.position() + offset;
		return ((bytes.get(at) & 0xff) << 8) | (bytes.get(at + 1) & 0xff);
	}

	@Implementation
	protected static boolean isValid(Buffer header) {
		ByteBuffer bytes = (ByteBuffer) header;
		byte[] magic = { 'P', 'K', 'M', ' ', '1', '0' };
		for (int i = 0; i < magic.length; i++) {
			if (bytes.get(bytes.position() + i) != magic[i])
				return false;
		}
		int encodedWidth = readShort(header, 8);
		int encodedHeight = readShort(header, 10);
		int width = readShort(header, 12);
		int height = readShort(header, 14);
		return readShort(header, 6) == 0
				&& encodedWidth >= width && encodedWidth - width < 4
				&& encodedHeight >= height && encodedHeight - height < 4;
	}

	@Implementation
	protected static int getWidth(Buffer header) {
		return readShort(header, 12);
	}

	@Implementation
	protected static int getHeight(Buffer header) {
		return readShort(header, 14);
	}

	/** 8 bytes per 4x4 block. */
	@Implementation
	protected static int getEncodedDataSize(int width, int height) {
		return (((width + 3) & ~3) * ((height + 3) & ~3)) >> 1;
	}
}
