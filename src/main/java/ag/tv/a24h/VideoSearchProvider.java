/*
 * Serves system search suggestions. query takes the typed text, fetches results from the API,
 * parses the JSON into SearchResult objects and turns each program or video into a row of a
 * suggestion cursor. URIs are classified by a static UriMatcher built once when the class loads.
 * getType maps video and program paths to the contract's directory type and suggestion paths to
 * SearchManager types. Insert, delete and update store nothing.
 */
package ag.tv.a24h;

import ag.a24h.api.Api;
import ag.a24h.api.models.SearchResult;
import ag.common.tools.WinTools;

import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.util.Log;

import com.google.gson.Gson;

public class VideoSearchProvider extends ContentProvider {
    // UriMatcher stuff
    private static final int VIDEO = 1;
    private static final int VIDEO_WITH_CATEGORY = 2;
    private static final int PROGRAM_WITH_ID = 5;
    private static final int SEARCH_SUGGEST = 3;
    private static final int REFRESH_SHORTCUT = 4;
    /**
     * Null when building the matcher hit a linkage error; query then returns null.
     */
    private static final UriMatcher sUriMatcher = buildUriMatcher();


    /**
     * Registers, under the authority ag.tv.a24h, the paths video, video with one more segment, and
     * program with one segment. It also registers search plus the suggestion path, with or without
     * a trailing segment, and maps both forms to SEARCH_SUGGEST.
     */
    private static UriMatcher buildUriMatcher() {
        try {
            final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);

            matcher.addURI("ag.tv.a24h", VideoContract.PATH_VIDEO, VIDEO);
            Log.i("SEARCH uri", "ag.tv.a24h>video");
            matcher.addURI("ag.tv.a24h", VideoContract.PATH_VIDEO + "/*", VIDEO_WITH_CATEGORY);
            Log.i("SEARCH uri", "ag.tv.a24h>video/*");

            matcher.addURI("ag.tv.a24h", VideoContract.PATH_PROGRAM + "/*", PROGRAM_WITH_ID);
            Log.i("SEARCH uri", "ag.tv.a24h>program/*");


            matcher.addURI(
                    "ag.tv.a24h", "search/" + SearchManager.SUGGEST_URI_PATH_QUERY, SEARCH_SUGGEST);
            Log.i("SEARCH uri", "ag.tv.a24h>" + SearchManager.SUGGEST_URI_PATH_QUERY);
            matcher.addURI(
                    "ag.tv.a24h", "search/" + SearchManager.SUGGEST_URI_PATH_QUERY + "/*", SEARCH_SUGGEST);
            Log.i("SEARCH uri", "ag.tv.a24h>" + SearchManager.SUGGEST_URI_PATH_QUERY + "/*");

            return matcher;
        }catch (NoSuchMethodError | NoSuchFieldError e){
            e.printStackTrace();
            return null;
        }
    }

    public VideoSearchProvider(){
    }

    private static Cursor convert(SearchResult[] result){
        MatrixCursor cursor = new MatrixCursor(new String[]{
                BaseColumns._ID,
                SearchManager.SUGGEST_COLUMN_TEXT_1,
                SearchManager.SUGGEST_COLUMN_RESULT_CARD_IMAGE, // poster
                SearchManager.SUGGEST_COLUMN_TEXT_2, // desc
                SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID,// pk
                SearchManager.SUGGEST_COLUMN_SHORTCUT_ID,
                SearchManager.SUGGEST_COLUMN_VIDEO_WIDTH,
                SearchManager.SUGGEST_COLUMN_VIDEO_HEIGHT
        });
        for(SearchResult r:result){
            if(r.program != null){
                cursor.addRow(new Object[]{
                        String.valueOf(r.program.getId()),
                        r.program.name,
                        r.program.getImage("cover").replace("http://", "https://"),
                        r.program.description,
                        "program/" + r.program.getId(),
                        String.valueOf(r.program.getId()),
                        1080,//video_width
                        810
                });
            }
            if(r.video != null){
                cursor.addRow(new Object[]{
                        String.valueOf(r.video.getId()),
                        r.video.name,
                        r.video.getImage("poster").replace("http://", "https://"),
                        r.video.description,
                        "video/" + r.video.getId(),
                        String.valueOf(r.video.getId()),
                        1080,  //video_width
                        810
                        //video_height
                });
            }
        }
        return cursor;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Log.i("SEARCH", uri.toString() + " SEARCH_SUGGEST:" + SEARCH_SUGGEST);

        if(sUriMatcher == null)
            return null;

        // Check the URI match
        int match = sUriMatcher.match(uri);
        switch (match) {
            case SEARCH_SUGGEST: {
                // The search text is the first selection argument. With none, an empty query is
                // sent.
                String query = "";
                if (selectionArgs != null && selectionArgs.length > 0) {
                    query = selectionArgs[0];
                }

                if(selectionArgs != null)
                    Log.i("SEARCH", "row:" + query + " args" + selectionArgs.length);
                // The provider's context is given to WinTools before the API call. searchDirect
                // returns the response text, which Gson parses as an array of SearchResult.
                WinTools.setContext(getContext());
                String response = Api.searchDirect(query);
                Gson gson = new Gson();
                return convert(gson.fromJson(response, SearchResult[].class));
            }
            default:
                // Any other URI, including the video and program paths, is rejected here.
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
    }

    @Override
    public String getType(Uri uri) {
        final int match = sUriMatcher.match(uri);
        switch (match) {
            case VIDEO:
            case VIDEO_WITH_CATEGORY:
            case PROGRAM_WITH_ID:
                // Video and program URIs share one directory MIME type, built from the contract
                // authority and the video path.
                return VideoContract.VideoEntry.CONTENT_TYPE;
            // We need to follow the contract of SearchManager.SUGGEST_URI_PATH_QUERY
            case SEARCH_SUGGEST: {
                return SearchManager.SUGGEST_MIME_TYPE;
            }
            case REFRESH_SHORTCUT: {
                return SearchManager.SHORTCUT_MIME_TYPE;
            }

            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Nothing is stored; an empty URI is returned.
        return Uri.parse("");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // A selection is required, yet no rows are removed and 0 is returned.
        if (selection == null) {
            throw new UnsupportedOperationException("Cannot delete without selection specified.");
        }
        return 0;
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        return super.bulkInsert(uri, values);
    }

    @Override
    public boolean onCreate() {
        // No setup is needed: the matcher is static and the API context is set on each query.
        return true;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
