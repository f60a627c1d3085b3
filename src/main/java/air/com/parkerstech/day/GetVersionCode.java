/*
 * Prints a fixed version string to standard output when run.
 */
package air.com.parkerstech.day;

public class GetVersionCode {

	public static void main(String[] args) {
		System.out.println("500.1.141");
	}

}
