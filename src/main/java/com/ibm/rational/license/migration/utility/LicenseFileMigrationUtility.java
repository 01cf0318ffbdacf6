/*
 * Migrates a license file from the command line. The path comes from the single command-line
 * argument or, if there is none, from a prompt on standard input. The existing file is renamed to
 * an unused backup name. MigrateLicenseFile then reads that backup and writes the migrated content
 * back under the original path. The static licenseFilePath carries the argument from main into
 * startLicenseFileMigration, so it must be set before that call.
 */
package com.ibm.rational.license.migration.utility;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

public class LicenseFileMigrationUtility {

	private static String LICENSE_PATH_PROMPT = "Please Enter the License file path:";
	private static String OPERATION_PROMPT = "Please choose the operation that you need to perform";
	private static String UPDATE_CHOICE_MESSAGE = "You have choosen to update license file";
	private static String MERGE_LICENSE_FILE = "Merge License File";
	private static String SECOND_LICENSE_PATH_PROMPT = "Please Enter the path for the 2nd license file:";
	private static String SEPARATOR = "**************************************************";

	/**
	 * An empty value means no argument was given and the user is prompted. Any non-empty value
	 * skips the prompt.
	 */
	static String licenseFilePath = new String();
	static String choice;

	/**
	 * Method to start the Migration process for License File
	 *
	 */
	public static void startLicenseFileMigration() {
		String licenseFile = null;
		BufferedReader br = new BufferedReader(new InputStreamReader(System.in));
		try {
			if (licenseFilePath.length() == 0) {
				System.out.println(SEPARATOR);
				System.out.println(UPDATE_CHOICE_MESSAGE);
				System.out.println(SEPARATOR);
				System.out.print(LICENSE_PATH_PROMPT);
				licenseFile = br.readLine();
			} else {
				licenseFile = licenseFilePath;
			}

			String backupFileName = new StringBuffer(String.valueOf(licenseFile)).append(
					".bak").toString();
			File file = new File(licenseFile);
			if (!file.exists()) {
				System.out
						.print("The file does not exist.Please Enter a valid License File");
				System.exit(0);
			}
			File tempFile = new File(backupFileName);

			// Picks the first free backup name by inserting a counter before ".bak": if
			// "lic.dat.bak" exists, it tries "lic.dat1.bak", then "lic.dat2.bak", and so on.
			for (int i = 1; tempFile.exists(); i++) {
				backupFileName = new StringBuffer(String.valueOf(licenseFile)).append(i).append(
						".bak").toString();
				tempFile = new File(backupFileName);
			}

			// Rename the current license file to the backup file name
			file.renameTo(new File(backupFileName));

			// The rename is confirmed by checking that the backup name now exists, rather than by
			// using the result of renameTo.
			File fileCheck = new File(backupFileName);
			if (!fileCheck.exists()) {
				System.out
						.println("Unable to create license file backup. Hence exiting license migration");
				System.exit(0);

			} else {
				System.out.println();
				System.out
						.println(new StringBuffer(
								"A backup of the license file has been created at:")
								.append(backupFileName).toString());

			}

			MigrateLicenseFile migrateFile = new MigrateLicenseFile();
			// After the rename the original path no longer exists, so the migrated content goes
			// into a newly created file there.
			migrateFile.CopyLicenseFileMigration(backupFileName, licenseFile);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Main method to execute LicenseFileMigrationUtility
	 *
	 */
	public static void main(String[] args) {
		// Only exactly one argument sets the path. With zero or several arguments the user is
		// prompted.
		if (args.length == 1) {
			licenseFilePath = new String(args[0]); // Update Case: If an argument
													// is input, the first
													// argument is always
													// considered to be the
													// input LicenseFile
		}
		startLicenseFileMigration();

	}

}
