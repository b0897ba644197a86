// Stand-in for com.zallador.security.sin.jaas.util.JaasConfigUtil (not served anywhere): reads and writes
// a JAAS login configuration file in the standard syntax  Name { module flag key="value" ...; ... };
package com.zallador.security.sin.jaas.util;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.StreamTokenizer;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.LinkedHashSet;
import java.util.Set;

public final class JaasConfigUtil {
    private JaasConfigUtil() {
    }

    public static LinkedHashSet<SAGLoginContextEntry> getSAGLoginContextEntrys(File file) throws IOException {
        try (Reader in = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
            return parse(in, file);
        }
    }

    /** The realms written in the given text, in the syntax of a JAAS file. */
    public static LinkedHashSet<SAGLoginContextEntry> getSAGLoginContextEntrys(String text) throws IOException {
        return parse(new StringReader(text), "text");
    }

    private static LinkedHashSet<SAGLoginContextEntry> parse(Reader in, Object file) throws IOException {
            StreamTokenizer st = new StreamTokenizer(in);
            st.resetSyntax();
            st.wordChars('!', '~');
            for (char c : "{};=\"/".toCharArray()) {
                st.ordinaryChar(c);
            }
            st.whitespaceChars(0, ' ');
            st.quoteChar('"');
            st.slashSlashComments(true);
            st.slashStarComments(true);
            LinkedHashSet<SAGLoginContextEntry> res = new LinkedHashSet<>();
            while (st.nextToken() != StreamTokenizer.TT_EOF) {
                st.pushBack();
                SAGLoginContextEntry ctx = new SAGLoginContextEntry(word(st, file));
                expect(st, '{', file);
                while (next(st, file) != '}') {
                    st.pushBack();
                    SAGLoginModuleEntry module = new SAGLoginModuleEntry(word(st, file));
                    // Any word is taken as the control flag here, while the JDK's own parser of
                    // this JAAS file syntax accepts only required, requisite, sufficient or
                    // optional and fails on any other.
                    module.setControlFlag(word(st, file));
                    while (next(st, file) != ';') {
                        st.pushBack();
                        String key = word(st, file);
                        expect(st, '=', file);
                        // The option value is stored exactly as written, with no ${property}
                        // expansion, which the JDK's JAAS file parser applies to values by
                        // default.
                        module.addOption(key, word(st, file));
                    }
                    ctx.addModule(module);
                }
                expect(st, ';', file);
                res.add(ctx);
            }
            return res;
    }

    public static void storeSAGLoginContextEntries(LinkedHashSet<SAGLoginContextEntry> entries, String path)
            throws IOException {
        Files.write(Paths.get(path), convertSAGLoginContextEntries(entries).toString().getBytes(StandardCharsets.UTF_8));
    }

    public static StringBuffer convertSAGLoginContextEntries(Set<SAGLoginContextEntry> entries) {
        StringBuffer buf = new StringBuffer();
        for (SAGLoginContextEntry ctx : entries) {
            comment(buf, "", ctx.getPrefixComment());
            buf.append(ctx.getName()).append(" {\n");
            for (SAGLoginModuleEntry module : ctx.getModules()) {
                buf.append("    ").append(module.getName()).append(' ').append(module.getControlFlag());
                for (SAGLoginModuleOption option : module.getOptions()) {
                    buf.append('\n');
                    comment(buf, "        ", option.getComment());
                    String val = option.getValue().replace("\\", "\\\\").replace("\"", "\\\"");
                    buf.append("        ").append(option.getName()).append("=\"").append(val).append('"');
                }
                buf.append(";\n");
            }
            buf.append("};\n\n");
        }
        return buf;
    }

    private static void comment(StringBuffer buf, String indent, String comment) {
        if (comment != null && !comment.isEmpty()) {
            for (String line : comment.split("\r?\n")) {
                buf.append(indent).append("// ").append(line).append('\n');
            }
        }
    }

    private static int next(StreamTokenizer st, Object file) throws IOException {
        int tok = st.nextToken();
        if (tok == StreamTokenizer.TT_EOF) {
            throw new IOException("Unexpected end of JAAS file " + file);
        }
        return tok;
    }

    private static String word(StreamTokenizer st, Object file) throws IOException {
        int tok = next(st, file);
        if (tok != StreamTokenizer.TT_WORD && tok != '"') {
            throw new IOException("Expected a name in JAAS file " + file + " at line " + st.lineno());
        }
        return st.sval;
    }

    private static void expect(StreamTokenizer st, char c, Object file) throws IOException {
        if (next(st, file) != c) {
            throw new IOException("Expected '" + c + "' in JAAS file " + file + " at line " + st.lineno());
        }
    }
}
