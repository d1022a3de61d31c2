/*
 * Fetches a named file over FTP using Apache Commons Net. Each DownloadContents call puts a new
 * FTPClient in the shared ftpClient field, then connects, logs in, and calls cd, which also sets
 * binary type and passive mode. It then lists the directory and picks the entry whose name matches
 * version, ignoring case. Server, port and credentials come from system properties read when the
 * object is built, and failures appear only as null or false results.
 */
package com.bixolon.mprint.utility;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;

public class FTPUtils {
    /**
     * ftp.port defaults to 21; ftp.user and ftp.password have no default and are null if unset.
     */
    String SERVERIP = System.getProperty("ftp.server", "203.0.113.5");
    int PORT = Integer.getInteger("ftp.port", 21);
    String SERVERID = System.getProperty("ftp.user");
    String SERVERPW = System.getProperty("ftp.password");
    FTPClient ftpClient = null;

    InputStream inputStream;

    /**
     * With no matching name the stream stays null. Commons Net needs the caller to close the
     * stream and then call completePendingCommand on the client from getFtpClient.
     */
    public InputStream DownloadContents(String version, String directory){
        ftpClient = new FTPClient();
        connect();
        login(SERVERID, SERVERPW);

        inputStream = null;
        if(!cd(directory)) return null;
        FTPFile files[] = list();
        String fileName;
        if(files == null) return null;
        for(int i = 0; i < files.length; i++){
            fileName = files[i].getName();

            if(version.equalsIgnoreCase(fileName)){
                try {
                    inputStream = ftpClient.retrieveFileStream(fileName);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return this.inputStream;
    }


    /**
     * Returns the client from the latest DownloadContents call, or null before any call.
     */
    public FTPClient getFtpClient(){
        return ftpClient;
    }

    /**
     * Returns only the listing entry from /android/apks and transfers nothing; if several names
     * match, the last one wins.
     */
    public FTPFile DownloadContents(String version){
        ftpClient = new FTPClient();
        connect();
        login(SERVERID, SERVERPW);

        FTPFile[] files;
        FTPFile file = null;
        files = null;

        if(!cd("/android/apks")) return null;
        files = list();


        if(files == null) return null;

        for(int i = 0; i < files.length; i++){
            if(version.equalsIgnoreCase(files[i].getName())){
                file = files[i];
            }
        }
        return file;
    }
    /**
     * Reconnects first if needed, and returns false on an IOException or when the server rejects
     * the login.
     */
    public boolean login(String id, String pw){
        boolean res = false;
        try{
            if(!ftpClient.isConnected()) connect();
            res = ftpClient.login(id, pw);
        }catch(IOException e){
            e.printStackTrace();
        }
        return res;
    }

    /**
     * A reply code outside the positive-completion range means the server refused, so the
     * connection is closed.
     */
    public void connect(){

        try {
            ftpClient.connect(SERVERIP, PORT);

            int reply = ftpClient.getReplyCode();
            if(!FTPReply.isPositiveCompletion(reply)){
                ftpClient.disconnect();
            }
        }catch(IOException e){
            e.printStackTrace();
            if(ftpClient.isConnected()){
                try{
                    ftpClient.disconnect();
                }catch(IOException f){
                    f.printStackTrace();
                }
            }
        }
    }

    public FTPFile[] list(){
        try{
            return ftpClient.listFiles();
        }catch(IOException e){
            e.printStackTrace();
        }
        return null;
    }

    public boolean cd(String filePath){
        try{
            // Binary mode leaves file bytes unchanged, and passive mode makes the client open the
            // data connections.
            ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
            ftpClient.enterLocalPassiveMode();
            return ftpClient.changeWorkingDirectory(filePath);
        }catch(IOException e){
            e.printStackTrace();
        }
        return false;
    }
}
