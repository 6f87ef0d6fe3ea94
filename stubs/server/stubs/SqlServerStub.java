/*
 * SQL Server stand-in for the tests and the start; no part of the app. It speaks the part of TDS 7.1
 * that the jTDS 1.3.1 driver uses as the app uses it: login with any user and password, SQL batches,
 * the sp_executesql RPC (sp_prepare answers with an error, so jTDS falls back to sp_executesql),
 * result rows, row counts, and errors as ERROR tokens. Every statement goes to one in-memory H2
 * database in MSSQLServer mode, loaded from db/elnovio.sql. Each connection runs on its own thread.
 */
package stubs;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SqlServerStub {
    public static final String H2_URL = "jdbc:h2:mem:elnovio;MODE=MSSQLServer;DATABASE_TO_UPPER=FALSE;"
            + "CASE_INSENSITIVE_IDENTIFIERS=TRUE;IGNORECASE=TRUE;DB_CLOSE_DELAY=-1";

    private static final int PKT_QUERY = 1, PKT_RPC = 3, PKT_REPLY = 4, PKT_ATTENTION = 6, PKT_LOGIN = 0x10;
    private static final int DONE = 0xFD, DONEPROC = 0xFE, DONEINPROC = 0xFF;
    private static final int DONE_MORE = 0x01, DONE_ERROR = 0x02, DONE_COUNT = 0x10, DONE_ATTN = 0x20;
    private static final int SP_EXECUTESQL = 10;
    private static final int TYPE_INTN = 0x26, TYPE_NTEXT = 0x63, TYPE_DECIMALN = 0x6A, TYPE_NUMERICN = 0x6C,
            TYPE_NVARCHAR = 0xE7;
    private static final byte[] COLLATION = {0x09, 0x04, (byte) 0xD0, 0x00, 0x34};
    private static final Pattern MARKER = Pattern.compile("@P(\\d+)");

    private final String script;
    private final ServerSocket server;

    public SqlServerStub(int port, String script) throws IOException, SQLException {
        this.script = script;
        reset();
        server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(port));
        Thread accept = new Thread(this::acceptLoop, "sqlserver-stub");
        accept.setDaemon(true);
        accept.start();
    }

    /** Empties the database and loads the script again. */
    public void reset() throws SQLException {
        try (Connection c = DriverManager.getConnection(H2_URL); Statement s = c.createStatement()) {
            s.execute("DROP ALL OBJECTS");
            s.execute("RUNSCRIPT FROM '" + script + "' CHARSET 'UTF-8'");
        }
    }

    private void acceptLoop() {
        while (true) {
            try {
                Socket socket = server.accept();
                Thread t = new Thread(() -> serve(socket), "sqlserver-stub-connection");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket socket) {
        try (Socket s = socket; Connection db = DriverManager.getConnection(H2_URL)) {
            DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
            OutputStream out = s.getOutputStream();
            while (true) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                int type = readMessage(in, body);
                Reply reply = new Reply();
                if (type == PKT_LOGIN) {
                    // The login body is never read, so the requested database and packet size have
                    // no effect and the reply always switches to elnovio, whereas SQL Server
                    // honours them.
                    login(reply);
                } else if (type == PKT_QUERY) {
                    batch(db, new String(body.toByteArray(), StandardCharsets.UTF_16LE), reply);
                } else if (type == PKT_RPC) {
                    rpc(db, ByteBuffer.wrap(body.toByteArray()).order(ByteOrder.LITTLE_ENDIAN), reply);
                } else if (type == PKT_ATTENTION) {
                    // Statements here finish before the next packet is read, so an attention
                    // cancels nothing and only gets the acknowledging DONE; SQL Server would stop
                    // the running statement.
                    reply.done(DONE, DONE_ATTN, 0);
                } else {
                    reply.error("Unsupported TDS packet type " + type);
                    reply.done(DONE, DONE_ERROR, 0);
                }
                reply.send(out);
            }
        } catch (EOFException e) {
            // the client closed the connection
        } catch (IOException | SQLException e) {
            System.err.println("sqlserver-stub: " + e);
        }
    }

    /** Reads one whole client message (all its packets); returns its packet type. */
    private static int readMessage(DataInputStream in, ByteArrayOutputStream body) throws IOException {
        byte[] header = new byte[8];
        int type;
        int status;
        do {
            in.readFully(header);
            type = header[0] & 0xFF;
            status = header[1] & 0xFF;
            int length = ((header[2] & 0xFF) << 8) | (header[3] & 0xFF);
            byte[] data = new byte[length - 8];
            in.readFully(data);
            body.write(data);
        } while ((status & 0x01) == 0);
        return type;
    }

    private static void login(Reply r) {
        r.envChangeDatabase("elnovio");
        r.byte1(0xE3).short2(8).byte1(7).byte1(5).bytes(COLLATION).byte1(0);
        String product = "Microsoft SQL Server";
        r.byte1(0xAD).short2(1 + 4 + 1 + product.length() * 2 + 4).byte1(1)
                .bytes(new byte[]{0x07, 0x01, 0x00, 0x00}).bVarchar(product)
                .bytes(new byte[]{8, 0, 0, 0});
        r.done(DONE, 0, 0);
    }

    private static void batch(Connection db, String sql, Reply r) {
        String upper = sql.trim().toUpperCase();
        if (upper.startsWith("SELECT @@MAX_PRECISION")) {
            // the driver's first batch: the decimal precision, then SET lines that need no answer
            r.byte1(0x81).short2(1).short2(0).short2(1).byte1(TYPE_INTN).byte1(1).bVarchar("");
            r.byte1(0xD1).byte1(1).byte1(38);
            r.done(DONE, DONE_COUNT, 1);
        } else if (upper.startsWith("SET ")) {
            // A batch that starts with SET is acknowledged without running, so options such as
            // NOCOUNT or implicit transactions never reach the H2 connection, and any later
            // statements in that batch are skipped.
            r.done(DONE, 0, 0);
        } else {
            try (Statement st = db.createStatement()) {
                results(st, st.execute(sql), r, DONE, 0);
            } catch (SQLException e) {
                r.error(e.getMessage());
                r.done(DONE, DONE_ERROR, 0);
            }
        }
    }

    private static void rpc(Connection db, ByteBuffer b, Reply r) {
        int nameLength = b.getShort() & 0xFFFF;
        int procId = -1;
        if (nameLength == 0xFFFF) {
            procId = b.getShort();
        } else {
            b.position(b.position() + nameLength * 2);
        }
        b.getShort(); // option flags
        if (procId != SP_EXECUTESQL) {
            r.error("Only sp_executesql is supported by this stand-in (procedure id " + procId + ")");
            r.done(DONEPROC, DONE_ERROR, 0);
            return;
        }
        List<Object> values = new ArrayList<>();
        while (b.hasRemaining()) {
            int parameterNameLength = b.get() & 0xFF;
            b.position(b.position() + parameterNameLength * 2 + 1); // parameter name, status
            values.add(readValue(b));
        }
        // values: the statement, the parameter definitions, then @P0, @P1, ...
        Matcher m = MARKER.matcher((String) values.get(0));
        List<Object> bound = new ArrayList<>();
        StringBuilder sql = new StringBuilder();
        while (m.find()) {
            bound.add(values.get(2 + Integer.parseInt(m.group(1))));
            m.appendReplacement(sql, "?");
        }
        m.appendTail(sql);
        try (PreparedStatement ps = db.prepareStatement(sql.toString())) {
            for (int i = 0; i < bound.size(); i++) {
                ps.setObject(i + 1, bound.get(i));
            }
            results(ps, ps.execute(), r, DONEINPROC, DONE_MORE);
            r.byte1(0x79).int4(0);
            r.done(DONEPROC, 0, 0);
        } catch (SQLException e) {
            r.error(e.getMessage());
            r.done(DONEPROC, DONE_ERROR, 0);
        }
    }

    private static Object readValue(ByteBuffer b) {
        int type = b.get() & 0xFF;
        switch (type) {
            case TYPE_NVARCHAR: {
                b.getShort();
                b.position(b.position() + 5);
                int length = b.getShort() & 0xFFFF;
                return length == 0xFFFF ? null : utf16(b, length);
            }
            case TYPE_NTEXT: {
                b.getInt();
                b.position(b.position() + 5);
                int length = b.getInt();
                return length == 0 ? null : utf16(b, length);
            }
            case TYPE_INTN: {
                b.get();
                int length = b.get();
                return length == 0 ? null : length == 8 ? (Object) b.getLong() : (Object) b.getInt();
            }
            case TYPE_DECIMALN:
            case TYPE_NUMERICN: {
                b.get();
                b.get();
                int scale = b.get();
                int length = b.get();
                if (length == 0) {
                    return null;
                }
                boolean positive = b.get() == 1;
                byte[] magnitude = new byte[length - 1];
                for (int i = magnitude.length - 1; i >= 0; i--) {
                    magnitude[i] = b.get();
                }
                BigInteger unscaled = new BigInteger(1, magnitude);
                return new BigDecimal(positive ? unscaled : unscaled.negate(), scale);
            }
            default:
                throw new IllegalArgumentException("Unsupported parameter type 0x" + Integer.toHexString(type));
        }
    }

    private static String utf16(ByteBuffer b, int length) {
        byte[] bytes = new byte[length];
        b.get(bytes);
        return new String(bytes, StandardCharsets.UTF_16LE);
    }

    /** Writes the statement's result set or row count, closed by a DONE-type token of the given kind. */
    private static void results(Statement st, boolean hasResultSet, Reply r, int doneToken, int doneStatus)
            throws SQLException {
        if (!hasResultSet) {
            r.done(doneToken, doneStatus | DONE_COUNT, Math.max(st.getUpdateCount(), 0));
            return;
        }
        try (ResultSet rs = st.getResultSet()) {
            ResultSetMetaData md = rs.getMetaData();
            int n = md.getColumnCount();
            int[] kinds = new int[n + 1];
            r.byte1(0x81).short2(n);
            for (int i = 1; i <= n; i++) {
                int t = md.getColumnType(i);
                r.short2(0).short2(1);
                // Integer columns of every width go out as 4-byte INTN (8 for BIGINT), so SMALLINT
                // and TINYINT reach the driver as int, where SQL Server sends 2- and 1-byte
                // values.
                if (t == Types.INTEGER || t == Types.SMALLINT || t == Types.TINYINT || t == Types.BIGINT) {
                    kinds[i] = TYPE_INTN;
                    r.byte1(TYPE_INTN).byte1(t == Types.BIGINT ? 8 : 4);
                } else if (t == Types.CLOB || t == Types.NCLOB || md.getPrecision(i) > 4000) {
                    kinds[i] = TYPE_NTEXT;
                    r.byte1(TYPE_NTEXT).int4(0x7FFFFFFE).bytes(COLLATION).short2(0);
                } else {
                    kinds[i] = TYPE_NVARCHAR;
                    r.byte1(TYPE_NVARCHAR).short2(8000).bytes(COLLATION);
                }
                r.bVarchar(md.getColumnLabel(i));
            }
            int rows = 0;
            while (rs.next()) {
                rows++;
                r.byte1(0xD1);
                for (int i = 1; i <= n; i++) {
                    if (kinds[i] == TYPE_INTN) {
                        long v = rs.getLong(i);
                        if (rs.wasNull()) {
                            r.byte1(0);
                        } else if (md.getColumnType(i) == Types.BIGINT) {
                            r.byte1(8).int4((int) v).int4((int) (v >>> 32));
                        } else {
                            r.byte1(4).int4((int) v);
                        }
                        continue;
                    }
                    String v = rs.getString(i);
                    byte[] text = v == null ? null : v.getBytes(StandardCharsets.UTF_16LE);
                    if (kinds[i] == TYPE_NTEXT) {
                        if (text == null) {
                            r.byte1(0);
                        } else {
                            r.byte1(16).bytes(new byte[16 + 8]).int4(text.length).bytes(text);
                        }
                    } else if (text == null) {
                        r.short2(0xFFFF);
                    } else {
                        r.short2(text.length).bytes(text);
                    }
                }
            }
            r.done(doneToken, doneStatus | DONE_COUNT, rows);
        }
    }

    /** A server reply, built as little-endian tokens and sent in packets of at most 4096 bytes. */
    private static class Reply {
        private final ByteArrayOutputStream buf = new ByteArrayOutputStream();

        Reply byte1(int v) {
            buf.write(v);
            return this;
        }

        Reply short2(int v) {
            buf.write(v);
            buf.write(v >>> 8);
            return this;
        }

        Reply int4(int v) {
            return short2(v).short2(v >>> 16);
        }

        Reply bytes(byte[] v) {
            buf.write(v, 0, v.length);
            return this;
        }

        Reply bVarchar(String s) {
            return byte1(s.length()).bytes(s.getBytes(StandardCharsets.UTF_16LE));
        }

        Reply usVarchar(String s) {
            return short2(s.length()).bytes(s.getBytes(StandardCharsets.UTF_16LE));
        }

        void envChangeDatabase(String name) {
            byte1(0xE3).short2(1 + 1 + name.length() * 2 + 1 + name.length() * 2).byte1(1)
                    .bVarchar(name).bVarchar(name);
        }

        void done(int token, int status, int count) {
            byte1(token).short2(status).short2(0).int4(count);
        }

        void error(String message) {
            String msg = message == null ? "error" : message;
            if (msg.length() > 2000) {
                msg = msg.substring(0, 2000);
            }
            String serverName = "sqlserver-stub";
            // Every error carries number 50000, severity 16 and state 1, with H2's message cut to
            // 2000 characters, in place of the specific number SQL Server would report.
            byte1(0xAA).short2(4 + 1 + 1 + 2 + msg.length() * 2 + 1 + serverName.length() * 2 + 1 + 2)
                    .int4(50000).byte1(1).byte1(16).usVarchar(msg).bVarchar(serverName).bVarchar("").short2(1);
        }

        void send(OutputStream out) throws IOException {
            byte[] data = buf.toByteArray();
            int offset = 0;
            int packet = 1;
            do {
                // Packets are cut at a fixed 4096 bytes, whatever size the client asked for at
                // login.
                int chunk = Math.min(4096 - 8, data.length - offset);
                boolean last = offset + chunk == data.length;
                int length = chunk + 8;
                out.write(new byte[]{PKT_REPLY, (byte) (last ? 1 : 0), (byte) (length >>> 8), (byte) length,
                        0, 0, (byte) packet++, 0});
                out.write(data, offset, chunk);
                offset += chunk;
            } while (offset < data.length);
            out.flush();
        }
    }
}
