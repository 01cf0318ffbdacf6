/*
 * Exercises the license migration program end to end by starting it in a child JVM whose working
 * directory is a fresh temporary folder, feeding its standard input and capturing everything it
 * prints. Each test writes a sample license file, passes its path as an argument or types it at
 * the prompt, then compares the backup and the rewritten file byte for byte and searches the
 * output for fixed messages.
 */
package com.ibm.rational.license.migration.utility;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LicenseFileMigrationUtilityTest {

	private static final String MAIN = LicenseFileMigrationUtility.class.getName();
	/**
	 * Mixes lines that must change, lines that must vanish, and a "VENDORS" line that starts with
	 * "VENDOR" yet must survive untouched.
	 */
	private static final String LICENSE = "SERVER host 0123456789ab 27000\n"
			+ "# license for the lab\n"
			+ "VENDOR rational\n"
			+ "DAEMON rational /opt/rational\n"
			+ "VENDOR other\n"
			+ "VENDORS are listed below\n"
			+ "INCREMENT tool rational 1.0 permanent 5\n"
			+ "FEATURE editor rational 2.0 permanent 1\n";
	/**
	 * Result with the real os.name on a non-Windows host: the DAEMON line and the VENDOR other
	 * line are gone, and the VENDOR rational line becomes VENDOR ibmratl.
	 */
	private static final String MIGRATED = "SERVER host 0123456789ab 27000\n"
			+ "# license for the lab\n"
			+ "VENDOR ibmratl\n"
			+ "VENDORS are listed below\n"
			+ "INCREMENT tool rational 1.0 permanent 5\n"
			+ "FEATURE editor rational 2.0 permanent 1\n";
	/**
	 * Matched as substrings, so these must equal the printed text exactly, including the missing
	 * spaces after the colon and the period.
	 */
	private static final String BACKUP_MESSAGE = "A backup of the license file has been created at:license.dat.bak";
	private static final String DONE_MESSAGE = "The license file migration has been completed and available at the location:license.dat";
	private static final String MISSING_MESSAGE = "The file does not exist.Please Enter a valid License File";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private Path dir;

	@Before
	public void setUp() {
		dir = folder.getRoot().toPath();
	}

	@Test
	public void migratesThePathGivenAsTheArgument() throws Exception {
		Files.write(dir.resolve("license.dat"), LICENSE.getBytes(UTF_8));
		// The relative name resolves against the child's working directory, which is the temporary
		// folder.
		String output = run("", MAIN, "license.dat");
		assertEquals(LICENSE, read("license.dat.bak"));
		assertEquals(MIGRATED, read("license.dat"));
		assertTrue(output, output.contains(BACKUP_MESSAGE));
		assertTrue(output, output.contains(DONE_MESSAGE));
	}

	@Test
	public void migratesThePathTypedAtThePrompt() throws Exception {
		Files.write(dir.resolve("license.dat"), LICENSE.getBytes(UTF_8));
		String output = run("license.dat\n", MAIN);
		assertTrue(output, output.contains("Please Enter the License file path:"));
		assertEquals(LICENSE, read("license.dat.bak"));
		assertEquals(MIGRATED, read("license.dat"));
	}

	@Test
	public void secondRunTakesTheNextUnusedBackupName() throws Exception {
		Files.write(dir.resolve("license.dat"), LICENSE.getBytes(UTF_8));
		run("", MAIN, "license.dat");
		// The second run backs up the already migrated file, so license.dat1.bak holds MIGRATED,
		// the first backup stays intact, and migrating again leaves license.dat unchanged.
		String output = run("", MAIN, "license.dat");
		assertTrue(output, output.contains("A backup of the license file has been created at:license.dat1.bak"));
		assertEquals(LICENSE, read("license.dat.bak"));
		assertEquals(MIGRATED, read("license.dat1.bak"));
		assertEquals(MIGRATED, read("license.dat"));
	}

	@Test
	public void missingFileEndsWithoutBackup() throws Exception {
		assertTrue(run("", MAIN, "license.dat").contains(MISSING_MESSAGE));
		// An empty line typed at the prompt is reported the same way as a nonexistent file.
		assertTrue(run("\n", MAIN).contains(MISSING_MESSAGE));
		// Neither run may leave any file behind, backup or otherwise.
		assertEquals(0, dir.toFile().list().length);
	}

	@Test
	public void windowsUsesCrlfAndKeepsDaemonLines() throws Exception {
		Files.write(dir.resolve("license.dat"), LICENSE.getBytes(UTF_8));
		// The property comes before the main class on the command line, so it overrides os.name in
		// the child only; the expected text keeps the DAEMON line and ends every line with CRLF.
		run("", "-Dos.name=Windows 10", MAIN, "license.dat");
		String migrated = read("license.dat");
		assertEquals("SERVER host 0123456789ab 27000\r\n"
				+ "# license for the lab\r\n"
				+ "VENDOR ibmratl\r\n"
				+ "DAEMON rational /opt/rational\r\n"
				+ "VENDORS are listed below\r\n"
				+ "INCREMENT tool rational 1.0 permanent 5\r\n"
				+ "FEATURE editor rational 2.0 permanent 1\r\n", migrated);
	}

	private String read(String name) throws Exception {
		return new String(Files.readAllBytes(dir.resolve(name)), UTF_8);
	}

	/** Runs the program in a child JVM in the temporary folder and returns what it printed. */
	private String run(String input, String... command) throws Exception {
		// Starts the same java binary that runs the tests, with target/classes as the class path,
		// so the main classes must be compiled first.
		List<String> line = new ArrayList<String>(Arrays.asList(
				new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-cp", new File("target/classes").getAbsolutePath()));
		line.addAll(Arrays.asList(command));
		Process process = new ProcessBuilder(line).directory(dir.toFile())
				.redirectErrorStream(true).start();
		OutputStream stdin = process.getOutputStream();
		stdin.write(input.getBytes(UTF_8));
		// Closing stdin gives the child end of input, so a prompt read cannot wait forever.
		stdin.close();
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		InputStream stdout = process.getInputStream();
		byte[] buffer = new byte[4096];
		// Output is drained before waitFor so the child cannot block on a full pipe; stderr is
		// merged into it.
		for (int n; (n = stdout.read(buffer)) != -1;) {
			output.write(buffer, 0, n);
		}
		// A nonzero exit fails the test, even in the missing-file case.
		assertEquals(0, process.waitFor());
		return output.toString("UTF-8");
	}
}
