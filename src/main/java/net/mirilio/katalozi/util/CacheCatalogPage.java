/*
 * Saves a page bitmap to disk on its own thread: run writes it as a JPEG at quality 80 into the
 * page's catalog directory under the page's file name, then posts DID_SUCCEED to the handler if
 * one was given. Nothing is posted when the bitmap is null or writing fails, so callers must not
 * wait for a message.
 */
package net.mirilio.katalozi.util;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import net.mirilio.katalozi.Databases.Page;

public class CacheCatalogPage extends Thread
{
    private Bitmap  mBitmap;
    private Handler mHandler;
    private Page    mPage;
    public  static final int DID_SUCCEED = 0;

    public CacheCatalogPage( Page page, Bitmap bitmap, Handler handler )
    {
        this.mBitmap = bitmap;
        this.mHandler = handler;
        this.mPage = page;
    }

    @Override
    public void run()
    {
        if ( mBitmap == null )
        {
            // nothing to cache
            return;
        }
        try
        {
            File           file = new File( mPage.getCatlalogDir(), mPage.getFileName() );
            FileOutputStream out  = new FileOutputStream( file );
            mBitmap.compress( Bitmap.CompressFormat.JPEG, 80, out );
            out.close();
            if ( mHandler != null )
            {
                mHandler.sendMessage( Message.obtain( mHandler, DID_SUCCEED ) );
            }
        }
        catch ( FileNotFoundException e )
        {
            e.printStackTrace();
        }
        catch ( IOException e )
        {
            e.printStackTrace();
        }
    }
}
