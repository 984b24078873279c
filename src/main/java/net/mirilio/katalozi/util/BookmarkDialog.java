/*
 * Builds an AlertDialog for adding a bookmark to a page, or for editing or removing an existing
 * one, and reports the user's choice to a BookmarkListener. The constructor picks the mode, and
 * setup configures both buttons for it; show then builds the content layout from the current
 * fields and displays the dialog. setListener must be called before the user presses a button, and
 * setLandscape before show, because the buttons read mListener and the layout reads landscape at
 * those moments. In add mode the positive button calls addBookmark with selectedPage and the note;
 * in edit mode the negative button calls saveBookmark and the positive button calls
 * removeBookmark.
 */
package net.mirilio.katalozi.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.Gravity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import net.mirilio.katalozi.Databases.Bookmark;
import net.mirilio.katalozi.R;

public class BookmarkDialog
{
    private Context mContext = null;
    /**
     * Page shown in the dialog; the add constructor may pass 0, which makeViewLayout displays as
     * 1.
     */
    private int mPage      = 0;


    private boolean  landscape = false;
    private EditText noteInput;
    private RadioGroup pageRadioGroup;
    /**
     * Page passed to addBookmark; it starts at the constructor's page, with 0 becoming 1, and the
     * landscape radio buttons may change it.
     */
    private int selectedPage;

    /**
     * Set only by the bookmark constructor; it chooses the button labels and actions, the title,
     * and whether the note is prefilled.
     */
    private boolean   mEdit = false;
    private Bookmark  editedBookmark;
    private AlertDialog.Builder alertDialogBuilder;

    private BookmarkListener mListener;

    /**
     * The caller implements this to carry out the dialog's choices; the dialog itself stores
     * nothing.
     */
    public interface BookmarkListener
    {
        public abstract void addBookmark( int pageNumber, String note );

        public abstract void saveBookmark( Bookmark mark, String note );

        public abstract void removeBookmark( Bookmark mark );
    }

    // add new bookmark for page number ...
    public BookmarkDialog( Context context, int pageNumber )
    {
        this.mContext = context;
        this.mPage = pageNumber;
        this.selectedPage = pageNumber;
        if ( pageNumber == 0 )
        {
            this.selectedPage = 1;
        }
        setup();
    }

    // view/edit existing bookmark
    public BookmarkDialog( Context context, Bookmark mark )
    {
        this.mContext = context;
        this.editedBookmark = mark;
        this.mPage = mark.getPage();
        this.selectedPage = mark.getPage();
        this.mEdit = true;
        setup();
    }

    private void setup()
    {
        alertDialogBuilder = new AlertDialog.Builder( mContext );
        // Not cancelable, so only its buttons close the dialog.
        alertDialogBuilder.setCancelable( false );

        String prompt = "<Назад";

        if ( mEdit )
        {
            prompt = "Запази";
        }

        // In edit mode the negative button saves the note text instead of just closing.
        alertDialogBuilder.setNegativeButton( prompt, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick( DialogInterface dialog, int which )
            {
                // in edit mode save the note, otherwise just close the dialog
                if ( mEdit )
                {
                    // noteInput is created in makeViewLayout, which show has always run before any
                    // button can be pressed.
                    mListener.saveBookmark( editedBookmark, noteInput.getText().toString() );
                }
                else
                {
                    dialog.cancel();
                }
            }
        } );

        prompt = "Добави";

        if ( mEdit )
        {
            prompt = "Премахни";
        }

        alertDialogBuilder.setPositiveButton( prompt, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick( DialogInterface dialog, int which )
            {
                Log.e( "demo", "selectedPage:" + selectedPage );
                if ( mEdit )
                {
                    Log.e( "demo", "remove bookmark:" );
                    mListener.removeBookmark( editedBookmark );
                }
                else
                {
                    Log.e( "demo", "add bookmark:" );
                    // selectedPage, not mPage, is sent, so a landscape choice of the second page
                    // reaches the listener.
                    mListener.addBookmark( selectedPage, noteInput.getText().toString() );
                    Log.e( "demo", "note:" + noteInput.getText() );
                }
            }
        } );
    }

    public void setListener( BookmarkListener listener )
    {
        this.mListener = listener;
    }

    public void setLandscape()
    {
        this.landscape = true;
    }

    /**
     * Builds a fresh layout on each call and reassigns noteInput and pageRadioGroup, so the
     * buttons read the views of the latest show.
     */
    private LinearLayout makeViewLayout()
    {
        LinearLayout v = new LinearLayout( mContext );
        LinearLayout.LayoutParams dlgParams = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT );
        v.setOrientation( LinearLayout.VERTICAL );
        v.setLayoutParams( dlgParams );
        v.setGravity( Gravity.CLIP_VERTICAL );
        v.setPadding( 2, 2, 2, 2 );

        // title - dialog header
        TextView title = new TextView( mContext );
        title.setText( "Добави Отметка (Bookmark)" );
        if ( mEdit )
        {
            title.setText( "Отметка (Bookmark)" );
        }
        title.setPadding( 40, 20, 40, 20 );
        title.setGravity( Gravity.CENTER_HORIZONTAL | Gravity.CENTER );
        title.setTextSize( 20 );
        v.addView( title );

        // radio buttons for pages...
        if ( landscape && !mEdit && mPage > 1 )
        {
            TextView selectTitle = new TextView( mContext );
            selectTitle.setText( "Избери стр.:" );

            LinearLayout.LayoutParams selectParams
                    = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT );
            selectParams.bottomMargin = 5;
            v.addView( selectTitle, selectParams );

            pageRadioGroup = new RadioGroup( mContext );
            pageRadioGroup.setOrientation( RadioGroup.HORIZONTAL );

            RadioButton rbPage1 = new RadioButton( mContext );
            rbPage1.setText( "Стр." + mPage );
            // The page number is kept as the tag so the change listener can read it back without
            // parsing the label.
            rbPage1.setTag( mPage );
            pageRadioGroup.addView( rbPage1 );

            TextView orTitle = new TextView( mContext );
            orTitle.setText( "  или " );
            // The text view sits between the buttons as child 1, so child 0 is still the first
            // radio button.
            pageRadioGroup.addView( orTitle );

            RadioButton rbPage2 = new RadioButton( mContext );
            rbPage2.setText( "Стр." + (mPage + 1) );
            rbPage2.setTag( mPage + 1 );
            pageRadioGroup.addView( rbPage2 );

            pageRadioGroup.setOnCheckedChangeListener( new RadioGroup.OnCheckedChangeListener()
            {
                @Override
                public void onCheckedChanged( RadioGroup group, int checkedId )
                {
                    RadioButton checkedRadioButton = group.findViewById( checkedId );
                    selectedPage = (int) checkedRadioButton.getTag();
                }
            } );

            RadioButton firstPageRB = (RadioButton) pageRadioGroup.getChildAt( 0 );
            // Checking it fires the listener set above, which sets selectedPage to mPage; that is
            // why the listener must be set first.
            firstPageRB.setChecked( true );

            LinearLayout.LayoutParams pageParams
                    = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT );
            v.addView( pageRadioGroup, pageParams );
        }
        else
        {
            // Matches the constructor, which turned page 0 into selectedPage 1, so the label shows
            // the page that will be saved.
            if ( mPage == 0 )
            {
                mPage = 1;
            }
            // page number
            TextView pageName = new TextView( mContext );
            pageName.setText( "Отметка за Стр." + mPage );
            pageName.setTextSize( 18 );
            LinearLayout.LayoutParams pageParams
                    = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT );
            pageParams.bottomMargin = 5;
            v.addView( pageName, pageParams );
        }

        LinearLayout.LayoutParams noteParams
                = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT );
        noteParams.bottomMargin = 5;

        // bookmark note
        if ( !mEdit )
        {
            TextView noteName = new TextView( mContext );
            noteName.setText( "Бележка:" );
            noteName.setTextSize( 18 );

            v.addView( noteName, noteParams );
            noteInput = new EditText( mContext );
            v.addView( noteInput, new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT ) );
        }
        else
        {
            TextView noteName = new TextView( mContext );
            noteName.setText( "Бележка:" );
            noteName.setTextSize( 18 );
            v.addView( noteName, noteParams );

            noteInput = new EditText( mContext );
            // Edit mode prefills the note, so saving without typing keeps the old text.
            noteInput.setText( editedBookmark.getNote() );
            v.addView( noteInput, new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT ) );
        }

        return v;
    }

    public void show()
    {
        // The layout is built here and not in setup, so a setLandscape call made after
        // construction still takes effect.
        alertDialogBuilder.setView( makeViewLayout() );
        AlertDialog alertDialog = alertDialogBuilder.create();

        try
        {
            // getButton is called after show because AlertDialog creates its buttons when it is
            // shown and returns null before that.
            alertDialog.show();

            Button positiveButton = alertDialog.getButton( AlertDialog.BUTTON_POSITIVE );
            positiveButton.setTextColor( mContext.getResources().getColor( R.color.series ) );
            Button negativeButton = alertDialog.getButton( AlertDialog.BUTTON_NEGATIVE );
            negativeButton.setTextColor( mContext.getResources().getColor( R.color.sport ) );
            if ( mEdit )
            {
                positiveButton.setTextColor( mContext.getResources().getColor( R.color.movies ) );
            }
        }
        catch ( Exception e )
        {
            // Any exception while showing or coloring is printed and swallowed, so show never
            // throws to its caller.
            e.printStackTrace();
        }
    }
}
