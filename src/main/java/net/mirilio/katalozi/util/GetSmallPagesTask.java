package net.mirilio.katalozi.util;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import net.mirilio.katalozi.Databases.Catalog;

/**
 * Downloads and unzips one catalogue's small page images into the app-private
 * "catalogs/<id>/small/" directory. When done, it sends DID_SUCCEED to the handler.
 */
public class GetSmallPagesTask extends AsyncTask<Catalog, Void, String>
{
    private Context mContext;
    private Handler mHandler;
    private Catalog mCatalog;

    public static final int DID_SUCCEED = 0;

    public GetSmallPagesTask( Context context, Handler handler )
    {
        this.mContext = context;
        this.mHandler = handler;
    }

    @Override
    protected String doInBackground( Catalog... catalogs )
    {

        // Only the first catalogue passed in is used.
        mCatalog = catalogs[0];
        String path = "/" + mCatalog.getId() + "/";

        File mainDir = mContext.getApplicationContext().getDir("catalogs", Context.MODE_PRIVATE);
        File catalogDir = new File( mainDir, path );
        if ( !catalogDir.exists() )
        {
            catalogDir.mkdirs();
        }

        File smallDir = new File( catalogDir, "small/" );
        // Downloading happens only when small/ is missing, so an existing folder is never
        // refreshed.
        if ( !smallDir.exists() )
        {
            // download zip file from WEB_BASE/catalogs/CATALOG_ID/small.zip
            String urlString = HttpKataloziManager.WEB_BASE+"catalogs/"+mCatalog.getId()+"/small.zip";
            File downloadedZip = new File(catalogDir,"small.zip");
            downloadFile(urlString,downloadedZip);
            // decompress zip file into catalogDir/small directory; a failed download leaves no
            // zip, so small/ is not made and the next open downloads it again
            if ( downloadedZip.exists() )
            {
                Decompress decom = new Decompress(downloadedZip.toString(), smallDir.toString()+"/" );
                decom.unzip();
            }
        }

        return "Download UCCEED";
    }

    // notify the handler once done
    @Override
    protected void onPostExecute( String result )
    {
        // This runs on the main thread even when the download or unzip failed, so the reader goes
        // on without the small pages. The result string is not read.
        mHandler.sendMessage( Message.obtain( mHandler, DID_SUCCEED ) );
    }


    /**
     * Streams the response body into outputFile in 1024-byte chunks. I/O errors, a server error
     * included, are printed and not rethrown, and the partial file is deleted.
     */
    public void downloadFile( String url, File outputFile )
    {
        HttpURLConnection c = null;
        try ( FileOutputStream fos = new FileOutputStream(outputFile) )
        {
            URL u = new URL(url);
            c = (HttpURLConnection) u.openConnection();
            c.setDoInput(true);
            c.connect();

            InputStream in = c.getInputStream();

            final int BUFFER_SIZE = 1024;
            byte[] buffer = new byte[BUFFER_SIZE];
            int bufferLength = 0;
            while ( (bufferLength = in.read(buffer)) != -1 )
            {
                // Here the buffer of data is being written into the file using write method of the FileOutputStream
                // bufferLength is being passed so that extra bytes in our
                // buffer are not written into the file
                fos.write( buffer, 0, bufferLength );
            }
            in.close();
        } catch (FileNotFoundException e)
        {
            e.printStackTrace();
            outputFile.delete();
        } catch (IOException e)
        {
            e.printStackTrace();
            outputFile.delete();
        } finally
        {
            if ( c != null )
            {
                c.disconnect();
            }
        }
    }

}
