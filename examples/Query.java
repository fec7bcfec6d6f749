/*
 * Connects to the JDBC URL given first, runs the query given second, and prints tab-separated
 * results: a line of column labels, then one line per row.
 */
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;

/** Opens a connection through DriverManager, runs the SQL it is given and prints the rows. */
public class Query {
	public static void main(String[] args) throws Exception {
		if (args.length != 2) {
			System.err.println("usage: java -cp <driver classpath> examples/Query.java <jdbc:ofx:… URL> <SQL>");
			// Exit status 2 marks a wrong argument count.
			System.exit(2);
		}
		try (Connection conn = DriverManager.getConnection(args[0]);
				Statement st = conn.createStatement();
				ResultSet rs = st.executeQuery(args[1])) {
			ResultSetMetaData md = rs.getMetaData();
			StringBuilder line = new StringBuilder();
			for (int i = 1; i <= md.getColumnCount(); i++)
				line.append(i > 1 ? "\t" : "").append(md.getColumnLabel(i));
			System.out.println(line);
			while (rs.next()) {
				// Clearing the reused builder drops the previous row; a SQL NULL appends as the
				// text null.
				line.setLength(0);
				for (int i = 1; i <= md.getColumnCount(); i++)
					line.append(i > 1 ? "\t" : "").append(rs.getString(i));
				System.out.println(line);
			}
		}
	}
}
