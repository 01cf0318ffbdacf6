package com.ibm.rational.license.migration.utility;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.util.StringTokenizer;

public class MigrateLicenseFile {

	/**
	 * The license file was renamed away beforehand, so the target normally does not exist and is
	 * created. An existing file would be extended, not replaced.
	 */
	boolean append = true;
	String vendorKeyword = "VENDOR";
	String daemonKeyword = "DAEMON";
	String serverKeyword = "SERVER ";
	String commentPrefix = "#";
	String incrementKeyword = "INCREMENT";
	String featureKeyword = "FEATURE";
	String replaceString = "VENDOR ibmratl";

	/**
	 * Copies the old license file into the new one, replacing the vendor
	 * line with a single "VENDOR ibmratl" line.
	 *
	 * @param oldFilePath path of the license file to read
	 * @param newFilePath path of the license file to write
	 */
	public void CopyLicenseFileMigration(String oldFilePath, String newFilePath) {
		try {
			// Open the old license file
			FileInputStream fstream = new FileInputStream(oldFilePath);
			// Get the object of DataInputStream
			DataInputStream in = new DataInputStream(fstream);

			BufferedReader br = new BufferedReader(new InputStreamReader(in));

			String strLine;
			int vendorLineCount = 0;
			// Open the license file for writing; when append is true, the file
			// is appended.
			FileWriter fw = new FileWriter(newFilePath, append);
			// Get the operating system type.
			String osType = System.getProperty("os.name").toLowerCase();
			// Only the first three letters of os.name decide line endings: "win" gives CRLF,
			// anything else LF.
			String osPrefix = osType.substring(0, 3);
			while ((strLine = br.readLine()) != null) {
				if (osPrefix.equals("win")) {
					// If the current write is for a windows platform

					if ((strLine.trim().toUpperCase().startsWith(vendorKeyword))
							|| (strLine.trim().toUpperCase()
									.startsWith(daemonKeyword))) {
						// The prefix test also matches words such as VENDORS, so the first token
						// is compared exactly before anything is replaced.
						StringTokenizer itr = new StringTokenizer(strLine);
						String firstToken = itr.nextToken();
						if (firstToken.toUpperCase().equals(vendorKeyword)) {
							// Only the first VENDOR line becomes replaceString. Later ones are
							// dropped, because the flush writes nothing.
							if (vendorLineCount == 0) {
								fw.write(new StringBuffer(replaceString)
										.append("\r\n").toString());
								vendorLineCount++;
							} else {
								fw.flush();
							}
						} else {
							// On Windows, DAEMON lines are copied unchanged.
							fw.write(new StringBuffer(strLine).append("\r\n")
									.toString());
						}
					} else {
						fw.write(new StringBuffer(strLine).append("\r\n")
								.toString());
					}

				} else { // If the current write is for a UNIX platform

					if ((strLine.trim().toUpperCase().startsWith(vendorKeyword))
							|| (strLine.trim().toUpperCase()
									.startsWith(daemonKeyword))) {
						StringTokenizer itr = new StringTokenizer(strLine);
						String firstToken = itr.nextToken();
						// Unlike the Windows branch, a DAEMON line is replaced here too and counts
						// toward the single replacement.
						if ((firstToken.toUpperCase().equals(vendorKeyword))
								|| (firstToken.toUpperCase().equals(
										daemonKeyword))) {
							if (vendorLineCount == 0) {
								fw.write(new StringBuffer(replaceString)
										.append("\n").toString());
								vendorLineCount++;
							} else {
								fw.flush();
							}
						} else {
							fw.write(new StringBuffer(strLine).append("\n")
									.toString());
						}
					} else {
						fw.write(new StringBuffer(strLine).append("\n")
								.toString());
					}

				}
			}// end while

			in.close();

			fw.close();
			System.out.println();
			System.out
					.println(new StringBuffer(
							"The license file migration has been completed and available at the location:")
							.append(newFilePath).toString());

		} catch (Exception e) {

			// Only the message is reported, and the new file may already be partly written.
			System.err.println(new StringBuffer("Error: ").append(
					e.getMessage()).toString());
		}
	}

}
