package com.valrorio.baitu.customview;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads a GIF (87a or 89a) into full-size frames, each one the screen as it looks once that
 * image is drawn, with its delay in ms. Frames decoded before a fault in the data are kept.
 */
public class GifDecoder {

	private static final int MAX_CODES = 4096;

	private final List<Bitmap> frames = new ArrayList<Bitmap>();
	private final List<Integer> delays = new ArrayList<Integer>();

	private byte[] data;
	private int pos;
	private int width;
	private int height;

	/**
	 * Decodes all frames from the stream and closes it. Returns 0 when the whole file was read,
	 * 1 when the data is not a GIF or breaks off, 2 when the stream cannot be read.
	 */
	public int read(InputStream is) {
		frames.clear();
		delays.clear();
		if (is == null)
			return 2;
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = is.read(buf)) != -1)
				out.write(buf, 0, n);
			data = out.toByteArray();
		} catch (IOException e) {
			return 2;
		} finally {
			try {
				is.close();
			} catch (IOException e) {
			}
		}
		pos = 0;
		try {
			return decode() ? 0 : 1;
		} catch (IndexOutOfBoundsException e) {
			return 1;
		} finally {
			data = null;
		}
	}

	public int getFrameCount() {
		return frames.size();
	}

	public Bitmap getFrame(int n) {
		return n >= 0 && n < frames.size() ? frames.get(n) : null;
	}

	/** Delay of frame n in ms. */
	public int getDelay(int n) {
		return n >= 0 && n < delays.size() ? delays.get(n) : 0;
	}

	private int readByte() {
		return data[pos++] & 0xff;
	}

	private int readShort() {
		int lo = readByte();
		return lo | (readByte() << 8);
	}

	private int[] readColorTable(int size) {
		int[] table = new int[256];
		for (int i = 0; i < size; i++) {
			int r = readByte();
			int g = readByte();
			int b = readByte();
			table[i] = 0xff000000 | (r << 16) | (g << 8) | b;
		}
		return table;
	}

	/** Joins the data sub-blocks that follow, up to and past their zero-length terminator. */
	private byte[] readSubBlocks() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int size;
		while ((size = readByte()) > 0) {
			out.write(data, pos, Math.min(size, data.length - pos));
			pos += size;
		}
		return out.toByteArray();
	}

	private boolean decode() {
		if (data.length < 13 || data[0] != 'G' || data[1] != 'I' || data[2] != 'F')
			return false;
		pos = 6;
		width = readShort();
		height = readShort();
		int packed = readByte();
		pos += 2; // background colour index, pixel aspect ratio
		if (width <= 0 || height <= 0)
			return false;
		int[] globalTable = (packed & 0x80) != 0 ? readColorTable(2 << (packed & 7)) : new int[256];

		int[] screen = new int[width * height];
		int[] saved = null;
		int disposal = 0;
		boolean transparent = false;
		int transIndex = 0;
		int delay = 0;
		int prevDisposal = 0;
		int prevX = 0, prevY = 0, prevW = 0, prevH = 0;

		while (pos < data.length) {
			int block = readByte();
			if (block == 0x3b) {
				return true;
			} else if (block == 0x21) {
				int label = readByte();
				if (label == 0xf9) {
					byte[] gce = readSubBlocks();
					if (gce.length >= 4) {
						disposal = (gce[0] >> 2) & 7;
						transparent = (gce[0] & 1) != 0;
						delay = ((gce[1] & 0xff) | ((gce[2] & 0xff) << 8)) * 10;
						transIndex = gce[3] & 0xff;
					}
				} else {
					readSubBlocks();
				}
			} else if (block == 0x2c) {
				int fx = readShort();
				int fy = readShort();
				int fw = readShort();
				int fh = readShort();
				int fpacked = readByte();
				int[] table = (fpacked & 0x80) != 0 ? readColorTable(2 << (fpacked & 7)) : globalTable;
				boolean interlaced = (fpacked & 0x40) != 0;
				byte[] pixels = decodePixels(fw * fh);

				// Undo the previous image as its disposal method asks.
				if (prevDisposal == 2) {
					fill(screen, prevX, prevY, prevW, prevH);
				} else if (prevDisposal == 3 && saved != null) {
					System.arraycopy(saved, 0, screen, 0, screen.length);
				}
				if (disposal == 3)
					saved = screen.clone();

				for (int row = 0; row < fh; row++) {
					int y = fy + (interlaced ? interlacedRow(row, fh) : row);
					if (y < 0 || y >= height)
						continue;
					for (int col = 0; col < fw; col++) {
						int x = fx + col;
						if (x >= width)
							break;
						int index = pixels[row * fw + col] & 0xff;
						if (transparent && index == transIndex)
							continue;
						screen[y * width + x] = table[index];
					}
				}
				frames.add(Bitmap.createBitmap(screen, width, height, Bitmap.Config.ARGB_8888));
				// Very short delays are shown at 100 ms, as browsers show them.
				delays.add(delay < 20 ? 100 : delay);

				prevDisposal = disposal;
				prevX = fx;
				prevY = fy;
				prevW = fw;
				prevH = fh;
				disposal = 0;
				transparent = false;
				delay = 0;
			} else if (block != 0) {
				return false;
			}
		}
		return false;
	}

	private void fill(int[] screen, int x0, int y0, int w, int h) {
		for (int y = Math.max(0, y0); y < Math.min(height, y0 + h); y++) {
			for (int x = Math.max(0, x0); x < Math.min(width, x0 + w); x++) {
				screen[y * width + x] = 0;
			}
		}
	}

	/** Image row of the n-th stored row, for interlaced images (rows by 8 from 0, by 8 from 4, by 4 from 2, by 2 from 1). */
	private static int interlacedRow(int n, int h) {
		int pass1 = (h + 7) / 8;
		if (n < pass1)
			return n * 8;
		n -= pass1;
		int pass2 = (h + 3) / 8;
		if (n < pass2)
			return n * 8 + 4;
		n -= pass2;
		int pass3 = (h + 1) / 4;
		if (n < pass3)
			return n * 4 + 2;
		n -= pass3;
		return n * 2 + 1;
	}

	/** LZW-decodes one image's colour indexes. Missing pixels stay 0. */
	private byte[] decodePixels(int count) {
		int minCodeSize = readByte();
		byte[] in = readSubBlocks();
		byte[] out = new byte[count];
		if (minCodeSize < 1 || minCodeSize > 11)
			return out;

		short[] prefix = new short[MAX_CODES];
		byte[] suffix = new byte[MAX_CODES];
		byte[] stack = new byte[MAX_CODES + 1];
		int clear = 1 << minCodeSize;
		int end = clear + 1;
		for (int i = 0; i < clear; i++)
			suffix[i] = (byte) i;

		int codeSize = minCodeSize + 1;
		int codeMask = (1 << codeSize) - 1;
		int next = clear + 2;
		int old = -1;
		byte first = 0;
		int bits = 0;
		int acc = 0;
		int inPos = 0;
		int outPos = 0;

		while (outPos < count) {
			while (bits < codeSize) {
				if (inPos >= in.length)
					return out;
				acc |= (in[inPos++] & 0xff) << bits;
				bits += 8;
			}
			int code = acc & codeMask;
			acc >>>= codeSize;
			bits -= codeSize;

			if (code == clear) {
				codeSize = minCodeSize + 1;
				codeMask = (1 << codeSize) - 1;
				next = clear + 2;
				old = -1;
				continue;
			}
			if (code == end)
				break;
			if (old == -1) {
				if (code >= clear)
					break;
				first = suffix[code];
				out[outPos++] = first;
				old = code;
				continue;
			}

			int current = code;
			int sp = 0;
			if (code >= next) {
				// A code not in the table yet: the previous string plus its own first byte.
				stack[sp++] = first;
				code = old;
			}
			while (code >= clear) {
				stack[sp++] = suffix[code];
				code = prefix[code];
			}
			first = suffix[code];
			stack[sp++] = first;

			if (next < MAX_CODES) {
				prefix[next] = (short) old;
				suffix[next] = first;
				next++;
				if ((next & codeMask) == 0 && next < MAX_CODES) {
					codeSize++;
					codeMask = (1 << codeSize) - 1;
				}
			}
			old = current;
			while (sp > 0 && outPos < count)
				out[outPos++] = stack[--sp];
		}
		return out;
	}
}
