/*
 * Tests for modify1, which reads alus.conf from the directory given as its first argument and
 * writes alus1.conf beside it, and for its ReadFile and WriteFile helpers. Each test runs in its
 * own temporary folder, with System.out captured into a buffer by setUp and restored by tearDown.
 * The run helper writes the input config, calls main, and returns the output text, or null when no
 * output file was made.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class modify1Test {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	/**
	 * Holds the real stream so tearDown can put it back and later tests print normally.
	 */
	private final PrintStream stdout = System.out;
	private String dir;

	@Before
	public void setUp() {
		// Autoflush is on, so printed text reaches the buffer without an explicit flush.
		System.setOut(new PrintStream(out, true));
		dir = tmp.getRoot().getPath();
	}

	@After
	public void tearDown() {
		System.setOut(stdout);
	}

	private String run(String conf, String... args) throws Exception {
		modify1.WriteFile(dir + "/alus.conf", conf.getBytes());
		modify1.main(args);
		File result = new File(dir, "alus1.conf");
		// Null means main wrote no output file, which the argument-count test relies on.
		return result.exists() ? new String(modify1.ReadFile(result.getPath())) : null;
	}

	@Test
	public void httpKeepsTextUpToFirstMarkerAndWritesProxySettings() throws Exception {
		String conf = "## keep\n#uncommented.**\n#\nOLD=1\n#uncommented.**\nOLD=2\n";
		String result = run(conf, dir, "HTTP", "proxy.local", "8080", "bob", "secret");
		// The first marker line is kept along with the two characters after it, "\n#" here, and
		// the generated block follows.
		assertTrue(result.startsWith("## keep\n#uncommented.**\n#"
				+ "#\nALUS_ALAS_URL=http://usageserver.example/URTServer\n"));
		assertFalse(result.contains("OLD"));
		assertTrue(result.contains("#ALUS_ALAS_URL=https://usageserver.example/URTServer\n"));
		assertTrue(result.contains("ALUS_HTTP_PROXYHOST=proxy.local\nALUS_HTTP_PROXYPORT=8080\n"
				+ "ALUS_HTTP_PROXY_USER=bob\nALUS_HTTP_PROXY_PASSWORD=secret\n"));
		assertTrue(result.contains("#ALUS_HTTPS_PROXYHOST=0.0.0.0\n"));
		// The input config must be left unchanged; only alus1.conf is written.
		assertEquals(conf, new String(modify1.ReadFile(dir + "/alus.conf")));
		assertEquals("", out.toString());
	}

	@Test
	public void anyProtocolButHttpWritesHttpsSettingsWithEmptyValues() throws Exception {
		// The protocol check is case-sensitive, so lowercase "http" gets the HTTPS block. Each
		// "*_*" argument yields an empty value.
		String result = run("uncommented.**\n\n", dir, "http", "*_*", "*_*", "*_*", "*_*");
		assertTrue(result.startsWith("uncommented.**\n\n#\n#ALUS_ALAS_URL=http://"));
		assertTrue(result.contains("\nALUS_ALAS_URL=https://usageserver.example/URTServer\n"));
		assertTrue(result.contains("#ALUS_HTTP_PROXYHOST=0.0.0.0\n"));
		assertTrue(result.contains("\nALUS_HTTPS_PROXYHOST=\nALUS_HTTPS_PROXYPORT=\n"
				+ "ALUS_HTTPS_PROXY_USER=\nALUS_HTTPS_PROXY_PASSWORD=\n"));
	}

	@Test
	public void withoutMarkerOnlyGeneratedBlockIsWritten() throws Exception {
		String result = run("OLD=1\n", dir, "HTTP", "h", "1", "u", "p");
		assertTrue(result.startsWith("#\nALUS_ALAS_URL=http://"));
		assertFalse(result.contains("OLD"));
	}

	@Test
	public void wrongNumberOfArgumentsWritesNothing() throws Exception {
		// Only five arguments follow main's call here instead of six, so main prints an error and
		// writes no output file.
		assertEquals(null, run("uncommented.**\n\n", dir, "HTTP", "h", "1", "u"));
		// The message ends in its own newline and then the println separator.
		assertEquals("Wrong number of arguments\n" + System.lineSeparator(), out.toString());
	}

	@Test
	public void missingConfPrintsErrorAndWritesNothing() throws Exception {
		// main exits on this path, so it runs in its own JVM.
		String classes = new File(modify1.class.getProtectionDomain().getCodeSource().getLocation().toURI())
				.getPath();
		// Merging stderr into stdout captures the error text whichever stream main uses.
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", classes,
				"modify1", dir, "HTTP", "h", "1", "u", "p").redirectErrorStream(true).start();
		String printed = new String(p.getInputStream().readAllBytes());
		// All output is read before waiting, so a full pipe cannot block the child process.
		p.waitFor();
		assertTrue(printed.startsWith(dir + "/alus.conf"));
		assertFalse(new File(dir, "alus1.conf").exists());
	}

	@Test
	public void writeFileCreatesAndTruncates() throws Exception {
		String name = dir + "/f";
		modify1.WriteFile(name, "longer text".getBytes());
		// Writing a shorter text after a longer one checks truncation: without it the file would
		// read "shortr text".
		modify1.WriteFile(name, "short".getBytes());
		assertEquals("short", new String(modify1.ReadFile(name)));
	}

	@Test
	public void readFileReadsLargeAndEmptyFiles() throws Exception {
		byte[] large = new byte[100000];
		for (int i = 0; i < large.length; i++) {
			// The cast wraps every 256, so every byte value, negatives included, appears in the
			// data.
			large[i] = (byte) i;
		}
		modify1.WriteFile(dir + "/large", large);
		assertArrayEquals(large, modify1.ReadFile(dir + "/large"));
		modify1.WriteFile(dir + "/empty", new byte[0]);
		assertEquals(0, modify1.ReadFile(dir + "/empty").length);
	}
}
