/*
 * Builds and streams a multipart/form-data body made of text fields and at most one byte range of
 * a file. writeTo first renders every text part and the file part's headers into one string. It
 * computes the exact Content-Length from that string, the file range and the closing boundary,
 * then sets fixed-length streaming. It writes the headers, streams the file range in chunks
 * through writeFilePart, and ends with the closing boundary. The time spent in the file writes is
 * stored so getResult can report it along with the range length.
 */
package com.peldatia.core.sos.library.model.body;

import com.peldatia.core.sos.library.common.HttpContentType;
import com.peldatia.core.sos.library.common.HttpField;
import com.peldatia.core.sos.library.callback.PreCheckListener;
import com.peldatia.core.sos.library.model.FileDataTransferInfo;

import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.NameValuePair;

public class MultipartBody extends RequestBody {

  private List<NameValuePair> parts;
  /**
   * Holds at most one file part; setFilePart replaces any earlier one.
   */
  private FilePart fileBody = null;
  /**
   * Stays -1 until writeTo has streamed a file part. After that it holds the sum of milliseconds
   * spent inside output.write calls.
   */
  private long uploadTime = -1;
  private HttpContentType partContentType;
  private String partCharset;

  public MultipartBody(HttpContentType contentType) {
    super(contentType);
    // By default, text parts are sent as text/plain in ISO-8859-1.
    partContentType = HttpContentType.TEXT_PLAIN_TYPE;
    partCharset = "ISO-8859-1";
    parts = new ArrayList<NameValuePair>();
  }

  /**
   * Lets text parts use another content type and charset. The factory uses this for video uploads,
   * with application/json in UTF-8.
   */
  public MultipartBody(HttpContentType httpContentType, HttpContentType partContentType, String charset) {
    super(httpContentType);
    this.partContentType = partContentType;
    this.partCharset = charset;
    parts = new ArrayList<NameValuePair>();
  }

  public MultipartBody addPart(final NameValuePair part) {
    parts.add(part);
    return this;
  }

  public void setFilePart(FilePart filePart) {
    this.fileBody = filePart;
  }

  @Override
  public void writeTo(HttpURLConnection connection, boolean isRetrying, PreCheckListener preCheckListener) {
    DataOutputStream output = null;
    try {
      StringBuffer contentBuff = new StringBuffer();

      if (parts != null && !parts.isEmpty()) {
        for (NameValuePair p : parts) {
          contentBuff.append(textPartHeader(partContentType, p.getName(), p.getValue(), partCharset));
        }
      }

      long contentLength = 0;

      if (fileBody != null) {
        // The range is inclusive at both ends, so start 0 and end 9999 give 10000 bytes.
        contentLength = fileBody.getEnd() - fileBody.getStart() + 1;
        contentBuff.append(filePartHeader(fileBody.getName(), "ISO-8859-1", fileBody.getFile(), fileBody.getStart(), fileBody.getEnd()));
      }

      // Char count stands for byte count because writeBytes sends one byte per char and
      // textPartHeader re-reads part values as ISO-8859-1. For example, 300 header chars plus a
      // 10000-byte range plus the 30-char closing boundary give 10330.
      contentLength += contentBuff.toString().length();
      contentLength += "\r\n--***SOS-HTTP-REQUEST***--\r\n".length();

      connection.setDoOutput(true);
      connection.setRequestProperty(HttpField.CONTENT_TYPE.getName(), contentType.getValue() + "; boundary=" + "***SOS-HTTP-REQUEST***");
      connection.setRequestProperty(HttpField.CONTENT_LENGTH.getName(), String.valueOf(contentLength));
      // HttpURLConnection rejects a body whose size differs from this length. Any change to
      // headers, boundary or range must also change the sum above.
      connection.setFixedLengthStreamingMode((int) contentLength);

      output = new DataOutputStream(connection.getOutputStream());
      output.writeBytes(contentBuff.toString());
      output.flush();

      if (fileBody != null) {
        // index and count are read straight from the nested class's fields and passed on for
        // progress reporting.
        uploadTime = writeFilePart(output, fileBody.getFile(), fileBody.index, fileBody.count, fileBody.getStart(), fileBody.getEnd(),
                fileBody.getChunkSize(), isRetrying, preCheckListener);
      }

      output.writeBytes("\r\n--***SOS-HTTP-REQUEST***--\r\n");
      output.flush();
      if (output != null) {
        try {
          output.close();
        } catch (IOException e) {
        }
      }
    } catch (Throwable t) {
      // sneakyThrow throws by itself; the throw keyword only tells the compiler this path ends. As
      // a result, IOExceptions reach the caller unwrapped even though writeTo declares none.
      throw sneakyThrow(t);
    }
  }

  @Override
  public FileDataTransferInfo getResult() {
    // Needs a file part, because fileBody is dereferenced. The reported length is the inclusive
    // range, not the number of bytes actually read.
    return new FileDataTransferInfo(fileBody.getLength(), uploadTime);
  }

  /**
   * Returns one field made of: a CRLF, the boundary line, a Content-Disposition with the quoted
   * name, a Content-Type with its charset, a blank line, then the value. The next part's leading
   * CRLF ends this value.
   */
  private static String textPartHeader(HttpContentType textPartContentType, String name, String value, String charset) throws UnsupportedEncodingException {
    StringBuffer buff = new StringBuffer();
    // Each part opens with CRLF and the boundary line. The value's bytes in the declared charset are
    // read back as ISO-8859-1, one char per byte.
    buff.append("\r\n").append("--").append("***SOS-HTTP-REQUEST***").append("\r\n").append(HttpField.CONTENT_DISPOSITION.getName() + ": form-data; " + "name=" + quote(name) + "\r\n").append(HttpField.CONTENT_TYPE.getName() + ": " + textPartContentType.getValue() + "; charset=" + charset).append("\r\n").append("\r\n").append(new String(value.getBytes(charset), "ISO-8859-1"));
    return buff.toString();

  }

  /**
   * The filename is the file's name encoded in the platform default charset and re-read in the
   * given charset. The header also declares octet-stream, binary transfer and the inclusive range
   * length, e.g. 10000 for start 0 and end 9999.
   */
  private static String filePartHeader(String name, String charset, File file, long start, long end) throws UnsupportedEncodingException {
    StringBuffer buff = new StringBuffer();
    buff.append("\r\n").append("--").append("***SOS-HTTP-REQUEST***").append("\r\n").append(HttpField.CONTENT_DISPOSITION.getName() + ": " + "form-data; " + "name=" + quote(name) + "; " + "filename=" + quote(new String(file.getName().getBytes(), charset)) + "\r\n").append(HttpField.CONTENT_TYPE.getName() + ": " + HttpContentType.APPLICATION_OCTET_STREAM_TYPE.getValue() + "\r\n").append(HttpField.CONTENT_TRANSFER_ENCODING.getName() + ": binary\r\n").append(HttpField.CONTENT_LENGTH.getName() + ": " + (end - start + 1)).append("\r\n").append("\r\n");
    return buff.toString();
  }

  /**
   * Streams bytes start through end of the file and returns the milliseconds spent in output.write
   * only, not in the reads.
   */
  private static long writeFilePart(DataOutputStream output, File file, int index, int count, long start, long end, int chunkSize, boolean isRetrying, PreCheckListener preCheckListener) throws IOException {
    long fileSize;
    RandomAccessFile raf = null;
    long uploadTime = 0;

    // An end before start is treated as a one-byte range at start.
    if (end < start) {
      end = start;
    }
    fileSize = end - start + 1;

    try {
      raf = new RandomAccessFile(file, "r");
      int bufferSize = (int) fileSize;
      // With a chunkSize of 0 or less, the whole range is read at once, e.g. all 10000 bytes in
      // one buffer.
      if (chunkSize > 0) bufferSize = Math.min(bufferSize, chunkSize);
      byte[] buff = new byte[bufferSize];
      Arrays.fill(buff, (byte) 0);
      raf.seek(start);
      // bytes still to be sent
      int chunk = (int) fileSize;

      // Only the bytes that a read returned are sent; a read stops short at the end of the file.
      int read;
      // Trace with a 10000-byte range and chunkSize 4096: reads return 4096, 4096 and 1808, after
      // which chunk is 0 and the loop stops. bufferSize shrinks to 1808 before the last read, so
      // no byte past end is read.
      while ((read = raf.read(buff, 0, bufferSize)) != -1) {
        long time1 = System.currentTimeMillis();
        output.write(buff, 0, read);
        long time2 = System.currentTimeMillis();

        uploadTime += (time2 - time1);

        // Reports this read's byte count, the range size, and the part's index and count. It is
        // skipped while retrying.
        if (preCheckListener != null && !isRetrying)
          preCheckListener.publishProgress(read, (int) fileSize, index, count);

        chunk -= read;
        bufferSize = Math.min(chunk, bufferSize);

        if (chunk <= 0) break;
      }
    } finally {
      if (raf != null) {
        try {
          raf.close();
        } catch (IOException e) {
        }
      }
    }

    return uploadTime;
  }

  // Rethrows a checked exception without declaring it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }

  /**
   * Describes one upload slice: the form field name, the file, the slice's index and count, the
   * inclusive byte offsets start and end, and the most bytes taken per read.
   */
  public static class FilePart {

    private String name;
    private File file;
    private int index;
    private int count;
    private long start;
    private long end;
    private int chunkSize;

    public FilePart(String name, File file, int index, int count, long start, long end, int chunkSize) {
      this.name = name;
      this.file = file;
      this.index = index;
      this.count = count;
      this.start = start;
      this.end = end;
      this.chunkSize = chunkSize;
    }

    public String getName() {
      return name;
    }

    public File getFile() {
      return file;
    }

    public int getIndex() {
      return index;
    }

    public int getCount() {
      return count;
    }

    public long getEnd() {
      return end;
    }

    public long getStart() {
      return start;
    }

    public int getChunkSize() {
      return chunkSize;
    }

    public long getLength() {
      return this.end - this.start + 1;
    }
  }
}
