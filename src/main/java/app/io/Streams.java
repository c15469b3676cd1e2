package app.io;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;
import okio.Sink;
import okio.Source;

/** Essential methods for working with streams. */
public final class Streams {
  /** Returns a new source that reads from {@code socket}. */
  public static final Source socketSource(Socket socket)
      throws IOException {
    // May throw IOException while taking the socket's input side.
    return Okio.source(socket);
  }

  /** Returns a sink that writes to {@code socket}. */
  public static final Sink sink(Socket socket)
      throws IOException {
    // May throw IOException while taking the socket's output side.
    return Okio.sink(socket);
  }

  /**
   * Overloaded with buffer(Source), which returns a different type; the argument's static type
   * chooses which one runs.
   */
  public static final BufferedSink buffer(Sink sink) {
    return Okio.buffer(sink);
  }

  /** Returns a source that reads from {@code file}. */
  public static final Source fileSource(File file)
      throws FileNotFoundException {
    // Throws FileNotFoundException when the file cannot be opened for reading.
    return Okio.source(file);
  }

  /** Returns a sink that writes to {@code out}. */
  public static final Sink sink(OutputStream out) {
    return Okio.sink(out);
  }

  public static final Sink blackholeSink() {
    return Okio.blackhole();
  }

  public static final BufferedSource buffer(Source source) {
    return Okio.buffer(source);
  }

  public static final boolean isAssertionError(AssertionError e) {
    return Okio.isAndroidGetsocknameError(e);
  }

  /** Returns a source that reads from {@code in}. */
  public static final Source source(InputStream in) {
    return Okio.source(in);
  }
}
