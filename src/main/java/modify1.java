/*
 * Rewrites a usage-reporting configuration from command-line arguments. main reads <dir>/alus.conf
 * through ReadFile and keeps its text up to just past the first "uncommented.**" marker. It then
 * appends a generated block of server URLs and proxy settings and writes the result through
 * WriteFile to <dir>/alus1.conf. The second argument picks which URL pair and proxy key set is
 * active, and the last four fill the proxy host, port, user and password. Bytes become text and
 * back again using the platform default charset.
 */
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class modify1 {
	public static void main(String[] args) {
		// Six arguments are needed: directory, mode, proxy host, port, user and password. Any
		// other count prints a message and returns without touching files and without a failure
		// exit status.
		if (args.length != 6) {
			System.out.println("Wrong number of arguments\n");
			return;
		}
		try {
			// The 32768 capacity only presizes the output buffer, which grows as needed.
			StringBuffer sb = new StringBuffer(32768);
			byte[] buf = ReadFile(args[0] + "/alus.conf");
			String str = new String(buf);
			int marker;
			int start = 0;
			// "*_*" lets a caller pass an empty value as a non-empty argument; it becomes "", so
			// the generated key is written with nothing after '='.
			if (args[2].equals("*_*")) {
				args[2] = "";
			}
			if (args[3].equals("*_*")) {
				args[3] = "";
			}
			if (args[4].equals("*_*")) {
				args[4] = "";
			}
			if (args[5].equals("*_*")) {
				args[5] = "";
			}
			// Keeps the text through the marker plus the two characters after its 14 characters;
			// with the marker at index 100, the first 116 characters are kept. str is then
			// replaced by that copy, whose length equals start, so the next search fails and only
			// the first marker counts. Everything after it is dropped, and with no marker nothing
			// from the input is kept. A marker ending fewer than two characters before the end
			// makes substring throw, which reaches the catch below.
			for (;;) {
				marker = str.indexOf("uncommented.**", start);
				if (marker < 0) {
					break;
				} else {
					sb.append(str.substring(start, marker + 16));
					start = marker + 16;
				}
				str = sb.toString();
			}
			// Only an exact, case-sensitive "HTTP" takes this branch. It makes the http URLs and
			// the ALUS_HTTP_ proxy keys active, while the https lines are written commented out
			// with placeholder values.
			if (args[1].equals("HTTP")) {
				sb.append("#\n");
				sb.append("ALUS_ALAS_URL=http://usageserver.example/URTServer\n");
				sb
				.append("ALUS_WSDL_URL=http://usageserver.example/URTServer/GWUsageBeanPort\n");
				sb.append("#\n");
				sb
				.append("## Address of the Acme Usage Collection Server for HTTPS\n");
				sb.append("#\n");
				sb
				.append("#ALUS_ALAS_URL=https://usageserver.example/URTServer\n");
				sb
				.append("#ALUS_WSDL_URL=https://usageserver.example/URTServer/GWUsageBeanPort\n");
				sb.append("#\n");
				sb
				.append("#*******************************************************************************\n");
				sb.append("#\n");
				sb
				.append("#*******************************************************************************\n");
				sb
				.append("## Configuration of proxy should be either HTTPS(SSL) or HTTP. \n");
				sb
				.append("## Please uncomment the settings below to match the address choosen above\n");
				sb
				.append("## choose either ALUS_HTTP_  or ALUS_HTTPS_ to match http or https from above\n");
				sb
				.append("## settings of ALUS_ALAS_URL and ALUS_WSDL_URL\n");
				sb.append("#\n");
				sb
				.append("## HTTP Proxy setup (choose this one or the HTTPS below)\n");
				sb
				.append("## user and password should not be set if they are not required \n");
				sb.append("## by your proxy server.\n");
				sb.append("#\n");
				sb.append("ALUS_HTTP_PROXYHOST=" + args[2] + "\n");
				sb.append("ALUS_HTTP_PROXYPORT=" + args[3] + "\n");
				sb.append("ALUS_HTTP_PROXY_USER=" + args[4] + "\n");
				sb.append("ALUS_HTTP_PROXY_PASSWORD=" + args[5] + "\n");
				sb.append("#\n");
				sb
				.append("## HTTPS(SSL) Proxy setup (choose this one or the HTTP one above)\n");
				sb
				.append("## user and password should not be set if they are not required by your proxy server\n");
				sb.append("#\n");
				sb.append("#ALUS_HTTPS_PROXYHOST=0.0.0.0\n");
				sb.append("#ALUS_HTTPS_PROXYPORT=80\n");
				sb.append("#ALUS_HTTPS_PROXY_USER=username\n");
				sb.append("#ALUS_HTTPS_PROXY_PASSWORD=password\n");
				sb
				.append("#*******************************************************************************\n");
				sb.append("#\n");
				sb.append("#\n");
				sb
				.append("#*******************************************************************************\n");
				sb
				.append("## Optional email address for usage report confirmation\n");
				sb
				.append("## uncomment and set to a single email address to recieve confirmation\n");
				sb
				.append("## from the Acme server after report delivery\n");
				sb.append("#\n");
				sb.append("#REPORT_CONFIRMATION_EMAIL=user@domain.com\n");
				sb
				.append("#*******************************************************************************\n");
			} else {
				// Mirror of the branch above for any other mode: the https URLs and ALUS_HTTPS_
				// proxy keys are active, and the http ones are commented out.
				sb.append("#\n");
				sb.append("#ALUS_ALAS_URL=http://usageserver.example/URTServer\n");
				sb
				.append("#ALUS_WSDL_URL=http://usageserver.example/URTServer/GWUsageBeanPort\n");
				sb.append("#\n");
				sb
				.append("## Address of the Acme Usage Collection Server for HTTPS\n");
				sb.append("#\n");
				sb
				.append("ALUS_ALAS_URL=https://usageserver.example/URTServer\n");
				sb
				.append("ALUS_WSDL_URL=https://usageserver.example/URTServer/GWUsageBeanPort\n");
				sb.append("#\n");
				sb
				.append("#*******************************************************************************\n");
				sb.append("#\n");
				sb
				.append("#*******************************************************************************\n");
				sb
				.append("## Configuration of proxy should be either HTTPS(SSL) or HTTP. \n");
				sb
				.append("## Please uncomment the settings below to match the address choosen above\n");
				sb
				.append("## choose either ALUS_HTTP_  or ALUS_HTTPS_ to match http or https from above\n");
				sb
				.append("## settings of ALUS_ALAS_URL and ALUS_WSDL_URL\n");
				sb.append("#\n");
				sb
				.append("## HTTP Proxy setup (choose this one or the HTTPS below)\n");
				sb
				.append("## user and password should not be set if they are not required \n");
				sb.append("## by your proxy server.\n");
				sb.append("#\n");
				sb.append("#ALUS_HTTP_PROXYHOST=0.0.0.0\n");
				sb.append("#ALUS_HTTP_PROXYPORT=80\n");
				sb.append("#ALUS_HTTP_PROXY_USER=username\n");
				sb.append("#ALUS_HTTP_PROXY_PASSWORD=password\n");
				sb.append("#\n");
				sb
				.append("## HTTPS(SSL) Proxy setup (choose this one or the HTTP one above)\n");
				sb
				.append("## user and password should not be set if they are not required by your proxy server\n");
				sb.append("#\n");
				sb.append("ALUS_HTTPS_PROXYHOST=" + args[2] + "\n");
				sb.append("ALUS_HTTPS_PROXYPORT=" + args[3] + "\n");
				sb.append("ALUS_HTTPS_PROXY_USER=" + args[4] + "\n");
				sb.append("ALUS_HTTPS_PROXY_PASSWORD=" + args[5] + "\n");
				sb
				.append("#*******************************************************************************\n");
				sb.append("#\n");
				sb.append("#\n");
				sb
				.append("#*******************************************************************************\n");
				sb
				.append("## Optional email address for usage report confirmation\n");
				sb
				.append("## uncomment and set to a single email address to recieve confirmation\n");
				sb
				.append("## from the Acme server after report delivery\n");
				sb.append("#\n");
				sb.append("#REPORT_CONFIRMATION_EMAIL=user@domain.com\n");
				sb
				.append("#*******************************************************************************\n");
			}
			// Output goes to a separate file, so alus.conf is left as it was; an existing
			// alus1.conf is overwritten.
			WriteFile(args[0] + "/alus1.conf", sb.toString().getBytes());
		} catch (Exception e) {
			// Prints the message and exits with status 1, so a calling script sees the failure.
			System.out.println(e.getMessage());
			System.exit(1);
		}
	}

	/**
	 * Returns a file's bytes in an array sized to exactly what was read. Each read asks for the
	 * buffer's free space; a completely filled buffer doubles and reading continues until a read
	 * leaves it not full. For a 32768-byte file, the first read fills 32 KB, the buffer grows to
	 * 64 KB, the next read returns -1, and 32768 bytes are returned.
	 */
	public final static byte[] ReadFile(String fName) throws IOException {
		int bufferSize = 32 * 1024;
		int off = 0;
		BufferedInputStream bf = new BufferedInputStream(new FileInputStream(
				fName), bufferSize);
		byte[] buffer = new byte[bufferSize];
		int len = bf.read(buffer, off, buffer.length - off);
		// read returns -1 at end of stream
		if (len > 0) {
			off += len;
		}
		// keep growing the buffer while it has been filled completely
		while (off == bufferSize) {
			byte[] oldBuffer = buffer;
			bufferSize *= 2;
			buffer = new byte[bufferSize];
			System.arraycopy(oldBuffer, 0, buffer, 0, off);
			len = bf.read(buffer, off, buffer.length - off);
			if (len > 0) {
				off += len;
			}
		}
		bf.close();
		// An empty file yields a zero-length array.
		if (off == 0) {
			return ("".getBytes());
		}
		byte[] ret = new byte[off];
		System.arraycopy(buffer, 0, ret, 0, off);
		return (ret);
	}

	/**
	 * Creates or truncates fName and writes content through a 32 KB buffer, which close flushes;
	 * empty content still leaves an empty file.
	 */
	public final static void WriteFile(String fName, byte[] content)
	throws IOException {
		int bufferSize = 32 * 1024;
		BufferedOutputStream bf = new BufferedOutputStream(
				new FileOutputStream(fName), bufferSize);
		if (content.length > 0) {
			bf.write(content, 0, content.length);
		}
		bf.close();
	}
}
