/*
 * Reads a version header from a stream. Only when that version passes isAtLeastCurrent is the rest
 * of the stream parsed as an m_2, with a freshly filled registry; otherwise the message is null.
 * The message and the version go together to u_2.a, and its result is returned.
 */
package app.proto;

import A4.m_2;

import D3.o_2;
import D3.u_2;

import H4.g_2;

import R3.k_2;

import java.io.InputStream;

public final class MessageStreamReader {
    public static final o_2<m_2, Version> parseFrom(InputStream inputStream) {
        m_2 message;
        k_2.e(inputStream, "<this>");
        o_2<m_2, Version> result;
        try {
            Version read = Version.PARSER.read(inputStream);
            if (read.isAtLeastCurrent()) {
                g_2 registry = g_2.d();
                ExtensionRegistry.registerAll(registry);
                message = m_2.Y(inputStream, registry);
            } else {
                message = null;
            }
            result = u_2.a(message, read);
        } catch (Throwable e) {
            try {
                throw e;
            } finally {
                O3.a_2.a(inputStream, e);
            }
        }
        // Reached only on success; the catch path calls O3.a_2.a with the error before rethrowing
        // it.
        O3.a_2.a(inputStream, null);
        return result;
    }
}
