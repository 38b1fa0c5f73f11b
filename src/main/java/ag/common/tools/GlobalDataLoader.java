/*
 * Runs a fixed list of startup data requests together and tells a single Loader when every one of
 * them has reported back. Each DataTask wraps one request and reports through the DataLoader that
 * start attaches to it. start calls run on every task in list order without waiting, counts
 * completions in a shared counter, and sends onInfo with the finished task's message until the
 * last one completes. The final completion triggers onLoad exactly once. Errors with code 0 or 504
 * re-run the task instead of counting it, while other errors count as done and are forwarded.
 */
package ag.common.tools;

import ag.a24h.R;
import ag.a24h.api.Message;
import ag.a24h.api.Users;
import ag.a24h.api.models.Categorie;
import ag.a24h.api.models.Channel;
import ag.a24h.api.models.Filter;
import ag.a24h.api.models.Packet;
import ag.a24h.api.models.Program;
import ag.a24h.api.models.Subscription;
import ag.a24h.api.models.Video;
import ag.a24h.tools.DataMain;
import ag.common.data.ResponseObject;
import ag.common.wrapper.AndroidTVWrapper;

import android.os.Handler;
import android.util.Log;

import java.util.ArrayList;

public class GlobalDataLoader {

    /**
     * One startup request with an optional string resource id shown as progress text; the id 0
     * means no text.
     */
    public static abstract class DataTask {
        protected int messageId;
        protected DataLoader dataLoader;

        /**
         * Returns "" rather than null for tasks without a message, so start passes an empty string
         * to onInfo for them.
         */
        public String getMessage(){
            if ( messageId == 0) return "";
            return WinTools.getString(messageId);
        }

        public DataTask setMessage(int messageId_)
        {
            messageId = messageId_;
            return this;
        }

        public DataTask setDataLoader(DataLoader dataLoader)
        {
            this.dataLoader = dataLoader;
            return this;
        }

        public DataTask(int messageId_)
        {
            messageId = messageId_;
        }
        public DataTask()
        {
            messageId = 0;
        }

        /**
         * Leaves messageId at its default 0, so tasks built this way have no message.
         */
        public DataTask(DataLoader dataLoader_)
        {
            dataLoader = dataLoader_;
        }

        /**
         * start completes only when every task has reported, so each implementation must end in a
         * call to dataLoader.onLoad or dataLoader.onError.
         */
        protected abstract void run();
    }

    /**
     * Per-task completion hook that start installs on each task.
     */
    public interface DataLoader extends ResponseObject.LoaderResult {
        public void onLoad();
    }
    /**
     * Caller-facing callback: onInfo for intermediate progress text, onLoad once when all tasks
     * have finished.
     */
    public interface Loader extends ResponseObject.LoaderResult {
        public void onLoad();
        public void onInfo(String message);
    }


    private static final String TAG = "GlobalDataLoader";

    /**
     * Order of insertion is the order in which start launches the tasks; its size is the
     * completion target.
     */
    protected ArrayList<DataTask> tasks = new ArrayList<>();

    private static GlobalDataLoader globalDataLoader;

    /**
     * Lazily created on first call; start's onLoad handling also synchronizes on this shared
     * instance.
     */
    public static GlobalDataLoader getInstance() {
        if (globalDataLoader == null) {
            globalDataLoader = new GlobalDataLoader();
        }
        return globalDataLoader;
    }

    GlobalDataLoader(){
        initTasks();
    }

    /**
     * Registers eight tasks; every handler forwards success or error to whatever dataLoader is set
     * when the request returns.
     */
    protected void initTasks(){
        Add(new DataTask(R.string.load_subscribe) {
            @Override
            protected void run() {
                Packet.packets(new Packet.Loader() {
                    @Override
                    public void onLoad(Packet[] packets) {
                        if ( dataLoader != null)
                            dataLoader.onLoad();
                    }
                    @Override
                    public void onError(int code_, Message message) {
                        if ( dataLoader != null)
                            dataLoader.onError(code_, message);
                    }
                });
            }
        });
        // Tasks without a message id contribute an empty info string when they finish.
        Add(new DataTask() {
            @Override
            protected void run() {
                Program.filters25(new Filter.Loader() {
                    @Override
                    public void onLoad(Filter[] filters) {
                        if ( dataLoader != null)
                            dataLoader.onLoad();
                    }
                    @Override
                    public void onError(int code_, Message message) {
                        if ( dataLoader != null)
                            dataLoader.onError(code_, message);
                    }
                });
            }
        });
        Add(new DataTask() {
            @Override
            protected void run() {
                Video.filters(new Filter.Loader() {
                    @Override
                    public void onLoad(Filter[] filters) {
                        if ( dataLoader != null)
                            dataLoader.onLoad();
                    }
                    @Override
                    public void onError(int code_, Message message) {
                        if ( dataLoader != null)
                            dataLoader.onError(code_, message);
                    }
                });
            }
        });

        Add(new DataTask(R.string.load_video_source) {
            @Override
            protected void run() {
                Video.sources(new Video.Source.Loader() {
                    @Override
                    public void onLoad(Video.Source[] sources) {
                        if ( dataLoader != null)
                            dataLoader.onLoad();
                    }
                    @Override
                    public void onError(int code_, Message message) {
                        if ( dataLoader != null)
                            dataLoader.onError(code_, message);
                    }
                });
            }
        });

        Add(new DataTask(R.string.load_video_users_source) {
            @Override
            protected void run() {
                Video.userSources(new Video.Source.Loader() {
                    @Override
                    public void onLoad(Video.Source[] sources) {
                        if ( dataLoader != null)
                            dataLoader.onLoad();
                    }
                    @Override
                    public void onError(int code_, Message message) {
                        if ( dataLoader != null)
                            dataLoader.onError(code_, message);
                    }
                });
            }
        });

        Add(new DataTask(R.string.load_subscribe) {
            @Override
            protected void run() {
                Users.subscriptions(new Subscription.Loader() {
                    @Override
                    public void onLoad(Subscription[] subscriptions) {
                        if ( dataLoader != null)
                            dataLoader.onLoad();
                    }
                    @Override
                    public void onError(int code_, Message message) {
                        if ( dataLoader != null)
                            dataLoader.onError(code_, message);
                    }
                });
            }
        });

        // Stores the catalog, then loads favorites; the task reports success only after both
        // requests finish, and an error in either step ends it.
        Add(new DataTask(R.string.load_categories) {
            @Override
            protected void run() {
                Channel.categories(new Categorie.Loader() {
                    @Override
                    public void onLoad(Categorie[] categories) {
                        Log.i( TAG, "cache:" + categories.length);
                        DataMain.instance().setCatalog(categories);
                        Channel.favorites(new Channel.Loader() {
                            @Override
                            public void onLoad(Channel[] list) {
                                AndroidTVWrapper.AndroidTVFavoritesChannels( list, null);
                                // Assumes the category array is non-empty and that its first entry
                                // holds the favorites channel list.
                                categories[0].channels = list;
                                if ( dataLoader != null)
                                    dataLoader.onLoad();
                            }
                            @Override
                            public void onError(int code_, Message message) {
                                if ( dataLoader != null)
                                    dataLoader.onError(code_, message);
                            }
                        });

                     }
                    @Override
                    public void onError(int code_, Message message) {
                        if ( dataLoader != null)
                            dataLoader.onError(code_, message);
                    }
                });
            }
        });

        Add(new DataTask(R.string.load_channels) {
            @Override
            protected void run() {
                // Info messages from channel loading are ignored; only the final load or error is
                // passed on.
                DataMain.instance().loadUsersChannels(new DataMain.Loader() {
                    @Override
                    public void onLoad() {
                        if ( dataLoader != null)
                            dataLoader.onLoad();
                    }
                    @Override
                    public void onInfo(String info) {
                    }
                    @Override
                    public void onError(int code_, Message message) {
                        if ( dataLoader != null)
                            dataLoader.onError(code_, message);
                    }
                });
            }
        });
    }

    /**
     * Tasks added after start has begun raise the completion target seen by the running counters,
     * since they compare against tasks.size().
     */
    public void Add( DataTask task){
        Log.i( TAG, "Add:" + task + " size: " + tasks.size());
        tasks.add( task);
    }

    /**
     * Each call gets its own counter and started flag, but the tasks are shared, so a later call
     * replaces the DataLoader on every task.
     */
    public void start(Loader loader){
        Log.i( TAG, "Start Load");
        long startTime = System.currentTimeMillis();
        // One-element arrays let the anonymous callbacks update these values, since captured
        // locals must be effectively final.
        int[] counterTasks = {0};
        boolean[] started = {true};
        for(DataTask task: tasks){
            // Captured per task so each completion log shows how long that task took.
            long time = System.currentTimeMillis();
            task.setDataLoader( new DataLoader() {
                @Override
                public void onLoad() {
                    synchronized (globalDataLoader) {
                        counterTasks[0]++;
                        long load = System.currentTimeMillis() - time;
                        Log.i(TAG, "onLoad:" + counterTasks[0] + " from: " + tasks.size()
                                + " message:" + WinTools.getString(task.messageId)
                                + " load: " + load);

                        // With eight tasks, the first seven completions send onInfo and the eighth
                        // calls loader.onLoad; started guards against a second onLoad.
                        if (counterTasks[0] >= tasks.size()) {
                            if (started[0]) {
                                Log.i(TAG, "Start app");
                                started[0] = false;
                                long elapsed = System.currentTimeMillis() - startTime;
                                Log.i(TAG, "totalTime: " + elapsed);
                                loader.onLoad();
                            }
                        } else {
                            if ( task.getMessage() != null) loader.onInfo(task.getMessage());
                        }
                    }
                }

                @Override
                public void onError(int code_, Message message) {
                    Log.i(TAG, "onError: " + code_ + " message:" + ((message==null)? "null" : message.toString()));

                    // 0 and 504 (gateway timeout) are retried after a short delay
                    if (code_ == 504 || code_ == 0) {
                       // new Handler() binds to the looper of the thread delivering the error; the
                       // task is not counted, and there is no retry limit.
                       new Handler().postDelayed(task::run, 100);
                    }
                    else {
                        // Any other error counts the task as finished, so startup still completes
                        // once all tasks have reported.
                        counterTasks[0]++;
                        if (loader != null) {
                            loader.onError(code_, message);
                            // Even when the last report is an error, onLoad is still called after
                            // onError.
                            if (counterTasks[0] >= tasks.size()) {
                                if (started[0]) {
                                    Log.i(TAG, "Start app");
                                    started[0] = false;
                                    loader.onLoad();
                                }
                            }
                        }
                    }
                }
            }).run();
        }
    }
}
