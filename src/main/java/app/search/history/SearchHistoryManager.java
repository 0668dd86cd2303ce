/*
 * Keeps a most-recent-first list of search keywords per search type, saved as a private file named
 * after the type. A synchronized singleton holds the context, the current type and the lazily
 * loaded list. setSearchType drops the list, so the next getHistory reloads it from that type's
 * file. Each change through addKeyword, removeKeyword or clearHistory rewrites the file. The type
 * must be set before the list is read or saved, because loading and writing both call
 * searchType.getName().
 */
package app.search.history;

import android.content.Context;

import com.belvinia.evnenia.activity.EvneNiaApp;
import com.belvinia.evnenia.util.TypeUtil.SearchHistoryType;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import app.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchHistoryManager {

    private Context context;
    private ArrayList history;
    private static SearchHistoryManager instance = null;
    private SearchHistoryType searchType;

    private SearchHistoryManager() {}

    /**
     * Every call replaces the stored context. A null context falls back to EvneNiaApp.appContext in
     * getContext.
     */
    public synchronized static SearchHistoryManager getInstance(Context context) {
        if(instance == null) {
            instance = new SearchHistoryManager();
        }
        instance.setContext(context);
        return instance;
    }

    /**
     * Moves an existing keyword to the front instead of duplicating it, and keeps at most 10. With
     * 10 stored, a new keyword drops index 9 and is inserted at 0, leaving 10. A null keyword is
     * ignored.
     */
    public synchronized void addKeyword(String keyword) {
        if(keyword != null) {
            if(getHistory().contains(keyword)) {
                getHistory().remove(keyword);
            }
            if(getHistory().size() >= 10) {
                getHistory().remove(getHistorySize() - 1);
            }
            getHistory().add(0, keyword);
            saveHistory();
        }
    }

    public synchronized void addKeywordWithType(String keyword, SearchHistoryType type) {
        setSearchType(type);
        addKeyword(keyword);
    }

    public void writeHistoryFile(ArrayList data) {

        // A null list, as when history was never loaded before saveHistory, writes nothing.
        // Otherwise the file holds a JSON object with one key, the type's name, mapped to the
        // keyword array, and MODE_PRIVATE replaces earlier contents.
        if(data != null && data.size() >= 0) {

            JSONObject json = new JSONObject();

            JSONArray jsonArray = new JSONArray();
            for (Object aData : data) {
                jsonArray.put((String) aData);
            }
            try {
                json.putOpt(searchType.getName(), jsonArray);
            } catch (JSONException e) {
                Logger.d("SearchHistoryManager", e);
            }

            String historyStr = json.toString();

            try {
                OutputStream out = getContext().openFileOutput(searchType.getName(), Context.MODE_PRIVATE);
                out.write(historyStr.getBytes());
                out.close();
            } catch (FileNotFoundException e) {
                Logger.d("SearchHistoryManager", e);
            } catch (IOException e) {
                Logger.d("SearchHistoryManager", e);
            }

        }
    }

    public Context getContext() {
        if(context == null) {
            context = EvneNiaApp.appContext;
        }
        return context;
    }

    public ArrayList getHistory() {
        if(history == null) {
            loadHistory();
        }
        return history;
    }

    public List getRecentKeywords() {
        // Caps the result at 12 and returns a copy, so callers cannot change the stored list
        // through it.
        int itemCount = getHistory().size() > 12 ? 12 : getHistory().size();
        return new ArrayList<>(getHistory().subList(0, itemCount));
    }

    public int getHistorySize() {
        return getHistory().size();
    }

    public synchronized ArrayList loadHistory() {
        if(this.history == null) {
            if(this.history == null) {
                this.history = new ArrayList();
            }
            // A missing or unparseable file leaves the fresh list empty.
            readHistoryFile(history);
            if(this.history == null) {
                this.history = new ArrayList();
            }
        }
        return this.history;
    }

    public void readHistoryFile(ArrayList history) {
        try {
            FileInputStream inStream = getContext().openFileInput(searchType.getName());
            ByteArrayOutputStream outStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[512];
            int length = -1;
            try {
                while ((length = inStream.read(buffer)) != -1) {
                    outStream.write(buffer, 0, length);
                }
            } finally {
                inStream.close();
            }

            outStream.close();

            // Decoded with the platform default charset, the same one getBytes() uses when
            // writing.
            String historyStr = new String(outStream.toByteArray());

            JSONObject jsonObject = new JSONObject(historyStr);

            // A file without this type's key, or with null for it, adds nothing.
            if(!jsonObject.isNull(searchType.getName())) {
                JSONArray jsonArray = jsonObject.getJSONArray(searchType.getName());

                for (int i = 0; i < jsonArray.length(); i++) {
                    history.add(jsonArray.optString(i));
                }
            }


        } catch (FileNotFoundException e) {
            return;
        } catch (IOException e) {
            Logger.d("SearchHistoryManager", e);
        } catch (JSONException e) {
            Logger.d("SearchHistoryManager", e);
        }
    }

    public synchronized void removeKeyword(String keyword) {
        if(keyword != null) {
            getHistory().remove(keyword);
            saveHistory();
        }
    }

    public synchronized ArrayList clearHistory() {
        getHistory().clear();
        saveHistory();
        // Returns the same list instance, now empty.
        return getHistory();
    }

    public synchronized ArrayList clearHistoryOfType(SearchHistoryType type) {
        // Sets the type without dropping the loaded list; either way the file for type ends up
        // holding an empty array.
        this.searchType = type;
        return clearHistory();
    }

    public synchronized void saveHistory() {
        writeHistoryFile(history);
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setSearchType(SearchHistoryType type) {
        this.searchType = type;
        // Makes the next getHistory read the new type's file.
        history = null;
    }


}
