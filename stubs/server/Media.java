/*
 * Part of the stand-in for the app's backend (stubs/server): makes the small real files that the stub
 * serves, at start and in memory: solid placeholder PNG images, a silent MP3 (FM items, gift sounds), the
 * gift effect zips that ResourceHelper downloads and FrameAnimUtils reads, and the update package.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class Media {

	/** A solid w x h PNG of one colour, with an inner square of a second colour (-1 for none). */
	public static byte[] png(int w, int h, int rgb, int inner) {
		try {
			ByteArrayOutputStream raw = new ByteArrayOutputStream();
			for (int y = 0; y < h; y++) {
				raw.write(0);
				for (int x = 0; x < w; x++) {
					boolean in = inner >= 0 && x >= w / 4 && x < w - w / 4 && y >= h / 4 && y < h - h / 4;
					int c = in ? inner : rgb;
					raw.write((c >> 16) & 0xff);
					raw.write((c >> 8) & 0xff);
					raw.write(c & 0xff);
				}
			}
			Deflater d = new Deflater();
			d.setInput(raw.toByteArray());
			d.finish();
			ByteArrayOutputStream z = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			while (!d.finished()) {
				z.write(buf, 0, d.deflate(buf));
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
			ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
			DataOutputStream hd = new DataOutputStream(ihdr);
			hd.writeInt(w);
			hd.writeInt(h);
			hd.write(new byte[] {8, 2, 0, 0, 0});
			chunk(out, "IHDR", ihdr.toByteArray());
			chunk(out, "IDAT", z.toByteArray());
			chunk(out, "IEND", new byte[0]);
			return out.toByteArray();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		DataOutputStream o = new DataOutputStream(out);
		o.writeInt(data.length);
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		o.write(t);
		o.write(data);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		o.writeInt((int) crc.getValue());
	}

	/** A placeholder image whose colour follows the path, so that different pictures look different. */
	public static byte[] placeholder(String path) {
		int h = path.hashCode();
		int rgb = 0x404040 | (h & 0xbfbfbf);
		return png(48, 48, rgb, rgb ^ 0xffffff);
	}

	/** About `frames` x 26 ms of silence: MPEG-1 layer III frames, 128 kbit/s, 44.1 kHz, mono. */
	public static byte[] mp3(int frames) {
		byte[] out = new byte[417 * frames];
		for (int i = 0; i < frames; i++) {
			out[i * 417] = (byte) 0xff;
			out[i * 417 + 1] = (byte) 0xfb;
			out[i * 417 + 2] = (byte) 0x90;
			out[i * 417 + 3] = (byte) 0xc4;
		}
		return out;
	}

	/**
	 * A gift effect: the zip unpacks into Resource/<gid>/ with one actor folder (config.json and two
	 * frames named frame1, frame2) and a background sound whose name holds "mp3".
	 */
	public static byte[] giftZip(int gid, int rgb) {
		try {
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			ZipOutputStream z = new ZipOutputStream(b);
			String dir = gid + "/";
			z.putNextEntry(new ZipEntry(dir));
			z.closeEntry();
			z.putNextEntry(new ZipEntry(dir + "actor1/"));
			z.closeEntry();
			entry(z, dir + "actor1/config.json", ("{\"framerate\":100,\"duration\":2000,\"repeat\":1,"
					+ "\"frames\":[{\"min\":1,\"max\":2,\"alpha\":{\"from\":255,\"to\":128}}],\"sound\":[]}")
					.getBytes(StandardCharsets.US_ASCII));
			entry(z, dir + "actor1/frame1", png(64, 64, rgb, -1));
			entry(z, dir + "actor1/frame2", png(64, 64, rgb, 0xffffff));
			entry(z, dir + "sound.mp3", mp3(20));
			z.close();
			return b.toByteArray();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** The update package: a small archive laid out like an Android package, named for its version. */
	public static byte[] apk(String version) {
		try {
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			ZipOutputStream z = new ZipOutputStream(b);
			entry(z, "AndroidManifest.xml", ("<manifest package=\"com.valrorio.baitu\" android:versionName=\""
					+ version + "\"/>").getBytes(StandardCharsets.US_ASCII));
			entry(z, "res/drawable/icon.png", png(48, 48, 0x3060c0, 0xffffff));
			z.close();
			return b.toByteArray();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private static void entry(ZipOutputStream z, String name, byte[] data) throws IOException {
		z.putNextEntry(new ZipEntry(name));
		z.write(data);
		z.closeEntry();
	}

	public static String md5(byte[] data) {
		try {
			StringBuilder s = new StringBuilder();
			for (byte x : MessageDigest.getInstance("MD5").digest(data)) {
				s.append(String.format("%02x", x & 0xff));
			}
			return s.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
