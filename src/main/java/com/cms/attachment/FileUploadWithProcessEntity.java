/*
 * Builds a multipart/form-data request body with one file part, which can start at a resume offset
 * so that a partly uploaded file can be finished. The constructor forces the Content-Type and
 * Content-Encoding headers through the overridden setters, and those setters fix the boundary used
 * by both the header and the framing bytes. getContentLength and writeTo read the same boundary,
 * file and resume offset, so the declared length matches what is written. writeTo streams the file
 * in 32 KiB chunks, reports absolute progress to the listener and aborts the attached HttpPost if
 * the thread is interrupted.
 */
package com.cms.attachment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;

import org.apache.http.Header;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.AbstractHttpEntity;
import org.apache.http.message.BasicHeader;

public class FileUploadWithProcessEntity extends AbstractHttpEntity implements
        Cloneable {
    private final File file;
    private FileUploadProgressListener listener;
    private String boundary;
    /**
     * The number of leading file bytes the server already holds; they are skipped when writing and
     * left out of the content length.
     */
    private long resumePostion;
    /**
     * Held so that writeTo can abort the request on interruption; doUploadFile sets it right after
     * attaching this entity.
     */
    private HttpPost httpPost;

    public FileUploadWithProcessEntity(File file) {
        super();
        this.file = file;
        setResumePosition(0);
        // Both setters ignore their argument, so passing null here still produces the real headers
        // and, for the content type, the boundary.
        setContentType((Header)null);
        setContentEncoding((Header)null);
    }

    public void setHttpPost(HttpPost httpPost){
        this.httpPost=httpPost;
    }

    public long getResumePosition(){
        return resumePostion;
    }

    public void setResumePosition(long skipPosition)
    {
        resumePostion = skipPosition;
    }

    @Override
    public void setContentEncoding(Header contentEncoding) {
        Header header = new BasicHeader("Content-Encoding", "utf-8");
        super.setContentEncoding(header);
    }

    @Override
    public void setContentType(Header contentType) {
        // Calling this again replaces the boundary; the header and the framing bytes read the same
        // field, so they stay in step if it changes before writing.
        boundary = "--------------------" + System.currentTimeMillis();
        Header header = new BasicHeader("Content-Type", "multipart/form-data; boundary=" + boundary);
        super.setContentType(header);
    }

    public FileUploadProgressListener getProgressListener() {
        return listener;
    }

    public void setProgressListener(FileUploadProgressListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean isRepeatable() {
        return true;
    }

    @Override
    public long getContentLength() {
        long length = 0;
        length += getBoundaryStartBytes().length;
        length += getContentDispositionBytes().length;
        // For example, a 1000-byte file resumed at 400 contributes 600 bytes, plus the start
        // boundary, the part headers and the closing boundary.
        length += file.length() - resumePostion;
        length += getBoundaryEndBytes().length;
        return length;
    }

    @Override
    public InputStream getContent() throws IOException {
        return new FileInputStream(file);
    }

    @Override
    public void writeTo(OutputStream outstream) throws IOException {
        InputStream instream = new FileInputStream(file);
        try {
        long count = file.length();
        byte[] tmp = new byte[32 * 1024];
        // Progress counts from the resume offset, so with offset 400 on a 1000-byte file, a first
        // read of 600 bytes reports 1000 of 1000.
        long position = resumePostion;
        instream.skip(position);
        System.out.println("断点位置........."+":"+position+","+count);
        writeBoundaryStart(outstream);
        writeContentDisposition(outstream);
        
        int l = 0;
        while ((l = instream.read(tmp)) > 0) {
            // The check runs after each read and before that chunk is written, so an interrupt
            // stops the upload between chunks; aborting needs setHttpPost to have been called.
            if(Thread.currentThread().isInterrupted()){
            	instream.close();
            	outstream.close();
            	httpPost.abort();
            	System.out.println("---------------------线程已中断--------------");
            	System.out.println("线程的中断状态:"+Thread.currentThread().isInterrupted());
            	return;
            }
            outstream.write(tmp, 0, l);
            position += l;
            outstream.flush();
            System.out.println("线程write position:"+Thread.currentThread().getId()+",,,,"+position);
            if (listener != null) {
                listener.reportUploadProgress(position, count);
            }
            
            System.out.println("线程的中断状态:"+Thread.currentThread().isInterrupted());
            
        }
        
        writeBoundaryEnd(outstream);
        if (outstream != null) {
            outstream.flush();
            outstream.close();
        }

        } finally {
            if (instream != null) {
                instream.close();
            }
        }
    }

    private void writeBoundaryEnd(OutputStream outstream) throws IOException {
        outstream.write(getBoundaryEndBytes());
    }

    private void writeContentDisposition(OutputStream outstream) throws IOException {
        outstream.write(getContentDispositionBytes());
    }

    private void writeBoundaryStart(OutputStream outstream) throws IOException {
        outstream.write(getBoundaryStartBytes());
    }

    @Override
    public boolean isStreaming() {
        return false;
    }

    private byte[] getBoundaryStartBytes() {
        return ("--" + boundary + "\r\n").getBytes(Charset.forName("utf-8"));
    }

    private byte[] getContentDispositionBytes() {
        return ("Content-Disposition: form-data; name=\"file\"; filename=\"" + file.getName() + "\"\r\n" + "Content-Type: application/octet-stream\r\n\r\n").getBytes(Charset.forName("utf-8"));
    }

    private byte[] getBoundaryEndBytes() {
        return ("\r\n--" + boundary + "--\r\n").getBytes();
    }
}
