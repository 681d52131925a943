/*
 * Keeps process-wide upload and logging settings in static fields and exposes them through static
 * calls. initialize must run first. It validates the context, environment, cache directory and
 * service code/version, and replaces defaults only with in-range values. It then builds a cached
 * pool plus a single-thread pool and a fixed pool for each of the normal and chunk upload types,
 * loads or creates the GeoIp location, and compares the stored version with currentVersion. Later
 * calls read this shared state: uploadFile pre-checks and hands a VideoUploader to the cached
 * pool, submitUploads routes UploadTasks to a pool by type and way, and sendLog posts a log
 * request to the GeoIp log host. The cache helpers and getCacheSize throw IllegalStateException
 * before initialization, while the service getters dereference a field that is still null at that
 * point.
 */
package com.peldatia.core.sos.library.api;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.peldatia.core.sos.library.callback.DispatchConfig;
import com.peldatia.core.sos.library.callback.PreCheckListener;
import com.peldatia.core.sos.library.common.CacheDataType;
import com.peldatia.core.sos.library.common.DefaultEnvironments;
import com.peldatia.core.sos.library.common.ErrorCode;
import com.peldatia.core.sos.library.common.LogType;
import com.peldatia.core.sos.library.common.UploadType;
import com.peldatia.core.sos.library.common.UploadWay;
import com.peldatia.core.sos.library.common.Version;
import com.peldatia.core.sos.library.model.Environment;
import com.peldatia.core.sos.library.model.GeoIpLocation;
import com.peldatia.core.sos.library.model.Service;
import com.peldatia.core.sos.library.model.request.LogRequest;
import com.peldatia.core.sos.library.model.upload.params.LogUploadParams;
import com.peldatia.core.sos.library.network.CacheFiles;
import com.peldatia.core.sos.library.network.CacheStorage;
import com.peldatia.core.sos.library.network.ExceptionUtils;
import com.peldatia.core.sos.library.network.FileUtils;
import com.peldatia.core.sos.library.network.NetworkUtils;
import com.peldatia.core.sos.library.update.VersionUpdateThread;
import com.peldatia.core.sos.library.upload.UploadTask;
import com.peldatia.core.sos.library.upload.callback.Cancelable;
import com.peldatia.core.sos.library.upload.video.VideoUploader;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;

/**
 * Global Entry Point Class
 */
public class Sos {

    /**
     * The version this code runs as. upgradeIfNeeded compares it with the version stored under the
     * cache root and then stores it.
     */
    public static final com.peldatia.core.sos.library.common.Version currentVersion = com.peldatia.core.sos.library.common.Version.V_1_1_0;

    /**
     * Logging Tag
     */
    private static final String logTag = Sos.class.getSimpleName();

    // ------------------------------------------------------------------------- base fields

    /**
     * Application Context
     */
    private static Context appContext = null;

    /**
     * Flag of initialization
     */
    private static boolean initialized = false;

    /**
     * SOS Server Environment
     */
    private static volatile Environment environment = null;

    /**
     * Root Directory for Cache and Persistent data
     */
    private static File cacheRootDirectory = null;

    /**
     * Service Information
     */
    private static volatile Service service = null;

    /**
     * GeoIpLocation information
     */
    private static volatile GeoIpLocation geoIpLocation = null;

    // ------------------------------------------------------------------------- configuration default values

    /**
     * Buffer Size
     */
    private static int bufferSize = 1024;

    /**
     * Default Size Of a Slice for Chunk Upload
     */
    private static volatile long chunkSize = 5 * 1024 * 1024L;

    /**
     * Maximum Loop count of Retry
     */
    private static int maxRetryCount = 3;

    /**
     * Threshold of Upload Type
     */
    private static int uploadTypeBaseSize = 5 * 1024 * 1024;

    /**
     * Delay time before retrying
     */
    private static int retryDelay = 0;

    // ------------------------------------------------------------------------- private fields

    private static volatile DispatchConfig logConfig = null;

    /**
     * Number Of Threads for Normal Upload
     */
    private static int normalThreadCount = 2;

    /**
     * Number Of Threads for Chunk Upload
     */
    private static int chunkThreadCount = 2;

    /**
     * Executor Service
     */
    private static ExecutorService cachedExecutor = null;

    /**
     * Executor Service Map ( for Normal Type )
     */
    private static Map<UploadWay, ExecutorService> normalExecutors = null;

    /**
     * Executor Service Map ( for Chunk Type )
     */
    private static Map<UploadWay, ExecutorService> chunkExecutors = null;

    /**
     * Never instantiated; every member is static.
     */
    private Sos() {
        /* no op */
    }

    /**
     * Initialize Sos
     *
     * @param context                application context
     * @param environment            environment
     * @param cacheRootDirectory     cache root directory
     * @param serviceCode            service code
     * @param serviceVersion         service version
     * @param uploadTypeBaseSize     threshold of upload type ( (0 < uploadTypeBaseSize) ? uploadTypeBaseSize : defaultValue )
     * @param chunkSize              default size of slice of Chunk Upload ( (0 < chunkSize) ? chunkSize : defaultValue )
     * @param normalThreadCount      number of threads for Normal Upload ( (0 < normalThreadCount) ? normalThreadCount : defaultValue )
     * @param chunkThreadCount       number of threads for Chunk Upload ( (0 < chunkThreadCount) ? chunkThreadCount : defaultValue )
     * @param maxRetryCount          max uploader retry count ( (0 <= maxRetryCount) ? maxRetryCount : defaultValue )
     * @param bufferSize             buffer size ( (0 < bufferSize) ? bufferSize : defaultValue )
     * @throws IOException
     * @throws org.json.JSONException
     */
    public static void initialize(Context context, Environment environment, File cacheRootDirectory,
                                  String serviceCode, String serviceVersion, int uploadTypeBaseSize,
                                  long chunkSize, int normalThreadCount, int chunkThreadCount,
                                  int maxRetryCount, int bufferSize) throws IOException, JSONException {
        // Same as the full overload, with retryDelay 0.
        Sos.initialize(context, environment, cacheRootDirectory,
                serviceCode, serviceVersion, uploadTypeBaseSize, chunkSize,
                normalThreadCount, chunkThreadCount, maxRetryCount, bufferSize, 0);
    }

    /**
     * Initialize Sos
     *
     * @param context                application context
     * @param environment            environment
     * @param cacheRootDirectory     cache root directory
     * @param serviceCode            service code
     * @param serviceVersion         service version
     * @param uploadTypeBaseSize     threshold of upload type ( (0 < uploadTypeBaseSize) ? uploadTypeBaseSize : defaultValue )
     * @param chunkSize              default size of slice of Chunk Upload ( (0 < chunkSize) ? chunkSize : defaultValue )
     * @param normalThreadCount      number of threads for Normal Upload ( (0 < normalThreadCount) ? normalThreadCount : defaultValue )
     * @param chunkThreadCount       number of threads for Chunk Upload ( (0 < chunkThreadCount) ? chunkThreadCount : defaultValue )
     * @param maxRetryCount          max uploader retry count ( (0 <= maxRetryCount) ? maxRetryCount : defaultValue )
     * @param bufferSize             buffer size ( (0 < bufferSize) ? bufferSize : defaultValue )
     * @param retryDelay             Delay time before retrying ( (0 <= retryDelay) ? retryDelay : defaultValue )
     * @throws IOException
     * @throws org.json.JSONException
     */
    public static void initialize(Context context, Environment environment, File cacheRootDirectory,
                                  String serviceCode, String serviceVersion, int uploadTypeBaseSize,
                                  long chunkSize, int normalThreadCount, int chunkThreadCount,
                                  int maxRetryCount, int bufferSize, int retryDelay) throws IOException, JSONException {
        // A second call only logs and returns, so its arguments are ignored. Validation throws
        // IllegalArgumentException at the first bad argument. Fields stored by earlier checks keep
        // their new values, but initialized stays false, so calling again with corrected arguments
        // runs the whole setup.
        Log.d(logTag, "=> Initializing...");
        if (isInitialized()) {
            Log.d(logTag, "- Already Initialized. ");
        } else {
            // set context
            if (context == null) {
                Log.e(logTag, ErrorCode.INCORRECT_CONTEXT.getLogMessage());
                throw new IllegalArgumentException(ErrorCode.INCORRECT_CONTEXT.getExceptionMessage());
            } else {
                Sos.appContext = context;
            }

            // set environment
            if (environment == null) {
                Log.e(logTag, ErrorCode.INCORRECT_ENVIRONMENT.getLogMessage());
                throw new IllegalArgumentException(ErrorCode.INCORRECT_ENVIRONMENT.getExceptionMessage());
            } else {
                Sos.environment = environment;
            }

            // set root cache directory
            if (cacheRootDirectory == null) {
                Log.e(logTag, ErrorCode.INCORRECT_CACHE_ROOT_DIRECTORY.getLogMessage());
                throw new IllegalArgumentException(ErrorCode.INCORRECT_CACHE_ROOT_DIRECTORY.getExceptionMessage());
            } else {
                Sos.cacheRootDirectory = cacheRootDirectory;
            }

            // set service information
            if (TextUtils.isEmpty(serviceCode)) {
                Log.e(logTag, ErrorCode.INCORRECT_SERVICE_CODE.getLogMessage());
                throw new IllegalArgumentException(ErrorCode.INCORRECT_SERVICE_CODE.getExceptionMessage());
            } else if (TextUtils.isEmpty(serviceVersion)) {
                Log.e(logTag, ErrorCode.INCORRECT_SERVICE_VERSION.getLogMessage());
                throw new IllegalArgumentException(ErrorCode.INCORRECT_SERVICE_VERSION.getExceptionMessage());
            } else {
                Sos.service = new Service(serviceCode, serviceVersion);
            }

            // set uploadTypeBaseSize
            if (0 < uploadTypeBaseSize) {
                Sos.uploadTypeBaseSize = uploadTypeBaseSize;
            }

            // set chunkSize
            if (0 < chunkSize) {
                Sos.chunkSize = chunkSize;
            }

            // set normalThreadCount
            if (0 < normalThreadCount) {
                Sos.normalThreadCount = normalThreadCount;
            }

            // set chunkThreadCount
            if (0 < chunkThreadCount) {
                Sos.chunkThreadCount = chunkThreadCount;
            }

            // set maxRetryCount
            if (0 <= maxRetryCount) {
                Sos.maxRetryCount = maxRetryCount;
            }

            // set bufferSize
            if (0 < bufferSize) {
                Sos.bufferSize = bufferSize;
            }

            // set retryDelay
            if (0 <= retryDelay) {
                Sos.retryDelay = retryDelay;
            }

            // make executors
            Sos.cachedExecutor = Executors.newCachedThreadPool();

            // Each upload type gets a single-thread executor for SEQUENTIAL, so its tasks run one
            // at a time in submission order. It also gets a fixed pool for PARALLEL, sized from
            // the thread counts just resolved, so these lines must come after the count
            // assignments above.
            Sos.normalExecutors = new ConcurrentHashMap<UploadWay, ExecutorService>();
            Sos.normalExecutors.put(UploadWay.SEQUENTIAL, Executors.newSingleThreadExecutor());
            Sos.normalExecutors.put(UploadWay.PARALLEL, Executors.newFixedThreadPool(Sos.normalThreadCount));

            Sos.chunkExecutors = new ConcurrentHashMap<UploadWay, ExecutorService>();
            Sos.chunkExecutors.put(UploadWay.SEQUENTIAL, Executors.newSingleThreadExecutor());
            Sos.chunkExecutors.put(UploadWay.PARALLEL, Executors.newFixedThreadPool(Sos.chunkThreadCount));

            // load or build geoIpLocation
            Sos.geoIpLocation = CacheStorage.loadGeoIp(Sos.cacheRootDirectory, Sos.service.getVersion(), Sos.bufferSize);
            if (geoIpLocation == null) {
                Sos.saveGeoIpLocation(Sos.cacheRootDirectory, Sos.service, Sos.createGeoIpLocation(Sos.environment, 1000 * 60 * 60L));
            }

            // set flag of initialization
            Sos.initialized = true;

            // upgrade
            Sos.upgradeIfNeeded();

            // These log lines are reached only on the first successful initialization.
            Log.d(logTag, "- Version : " + currentVersion.getName() + "(" + currentVersion.getCode() + ")");
            Log.d(logTag, "- Context : " + Sos.appContext);
            Log.d(logTag, "- Environment : " + Sos.environment);
            Log.d(logTag, "- Cache Root Directory : " + Sos.cacheRootDirectory);
            Log.d(logTag, "- Service : " + Sos.service);
            Log.d(logTag, "- Upload Type Base Size : " + Sos.uploadTypeBaseSize);
            Log.d(logTag, "- Chunk Size : " + Sos.chunkSize);
            Log.d(logTag, "- Number Of Threads For Normal Parallel Executor : " + Sos.normalThreadCount);
            Log.d(logTag, "- Number Of Threads For Chunk Parallel Executor : " + Sos.chunkThreadCount);
            Log.d(logTag, "- Max Retry Count : " + Sos.maxRetryCount);
            Log.d(logTag, "- Buffer Size : " + Sos.bufferSize);
            Log.d(logTag, "- GeoIpLocation : " + Sos.geoIpLocation.toString());
        }
        Log.d(logTag, "=> Initialized.");
    }

    public static boolean isInitialized() {
        return initialized;
    }

    // ------------------------------------------------------------------------- upgrade version

    /**
     * 버전이 업데이트된 경우에만 업데이트 작업을 수행한다.
     */
    private static void upgradeIfNeeded() {
        // The upgrade thread is started only when no version is stored yet (null) or the stored
        // one compares lower than currentVersion. The finally block writes currentVersion right
        // after the thread starts, without waiting for it, and also when reading or starting
        // fails. The next launch therefore never repeats the upgrade for the same version.
        try {
            // load version from cache
            Version oldVersion = readVersion();

            // update
            if (oldVersion == null || oldVersion.compareTo(currentVersion) < 0) {
                Thread upgradeThread = new VersionUpdateThread(oldVersion, Sos.currentVersion); // upgrade
                upgradeThread.start();
            }

        } catch (Exception e) {
            Log.w(logTag, "Running Upgrader Error. Exception = " + ExceptionUtils.stackTraceToString(e));
        } finally {
            // at last, set current version
            Sos.writeVersion(Sos.currentVersion);
        }
    }

    /**
     * Drops what an older version cached: the upload metadata and the GeoIp location.
     */
    public static void upgrade() {
        // Both calls require initialization and would otherwise throw IllegalStateException. Each
        // removal's boolean result is ignored.
        removeCache(CacheDataType.META_DATA.getDirName());
        removeCache(CacheDataType.GEOIPLOCATION_DATA.getDirName());
    }

    private static Version readVersion() {
        // A null result is taken by upgradeIfNeeded to mean that an upgrade is needed.
        return CacheStorage.loadVersionInfo(Sos.cacheRootDirectory, Sos.bufferSize);
    }

    private static void writeVersion(Version version) {
        // Failures are only logged. upgradeIfNeeded calls this from a finally block, so an
        // exception here would otherwise replace the one being handled.
        try {
            CacheStorage.saveVersionInfo(Sos.cacheRootDirectory, version);
        } catch (Exception e) {
            Log.w(logTag, "Setting Version Info Error. Exception = " + ExceptionUtils.stackTraceToString(e));
        }
    }

    // ------------------------------------------------------------------------- getter

    public static boolean hasCache(String filePath) {
        // Throws before initialization. Otherwise it returns the boolean from
        // CacheFiles.clearMatchingFiles for the given path under the cache root.
        if (!isInitialized()) {
            Log.e(logTag, ErrorCode.INIT_REQUIRED.getLogMessage());
            throw new IllegalStateException(ErrorCode.INIT_REQUIRED.getExceptionMessage());
        }
        return CacheFiles.clearMatchingFiles(cacheRootDirectory, filePath);
    }

    public static boolean removeCache(String filePath) {
        // The path is resolved under the cache root by CacheFiles.removeFile, whose boolean result
        // is returned as is.
        if (!isInitialized()) {
            Log.e(logTag, ErrorCode.INIT_REQUIRED.getLogMessage());
            throw new IllegalStateException(ErrorCode.INIT_REQUIRED.getExceptionMessage());
        }
        return CacheFiles.removeFile(cacheRootDirectory, filePath);
    }

    public static Context getContext() {
        // Returns null before initialize has stored a context.
        return appContext;
    }

    public static String getServiceCode() {
        // service is null until initialize succeeds, so this getter and those below it throw
        // NullPointerException before then.
        return service.getCode();
    }

    public static String getServiceVersion() {
        return service.getVersion();
    }

    public static String getServiceToken() {
        return service.getToken();
    }

    public static String getServiceUserId() {
        return service.getUserId();
    }

    public static void setServiceUserId(String serviceUserId) {
        // The user id must be set to a non-empty value before uploadFile, whose pre-check rejects
        // an empty one.
        service.setUserId(serviceUserId);
    }

    private static boolean hasServiceUserId() {
        // False for both null and "".
        return !TextUtils.isEmpty(service.getUserId());
    }

    public static Environment getEnvironment() {
        return environment;
    }

    private static ExecutorService selectExecutor(UploadType uploadType, UploadWay uploadWay) {
        // Any type other than NORMAL goes to the chunk executors. The maps exist only after
        // initialize, so calling this earlier throws NullPointerException.
        return (uploadType == UploadType.NORMAL) ? normalExecutors.get(uploadWay) : chunkExecutors.get(uploadWay);
    }

    public static void submitUploads(UploadType uploadType, UploadWay uploadWay, List<UploadTask> uploadTaskList) {
        // A null or empty list is a no-op. Tasks are submitted in list order, so on SEQUENTIAL
        // they also run in that order.
        if (uploadTaskList == null || uploadTaskList.isEmpty()) {
            return;
        }

        ExecutorService selectedExecutor = selectExecutor(uploadType, uploadWay);
        for (UploadTask uploadTask : uploadTaskList) {
            selectedExecutor.submit(uploadTask);
        }
    }

    public static void cancelAll(List<UploadTask> uploadTaskList) {
        // Each task gets cancel(true); tasks that already finished are not affected. A null or
        // empty list does nothing.
        if (uploadTaskList == null || uploadTaskList.isEmpty()) {
            return;
        }

        for (UploadTask uploadTask : uploadTaskList) {
            uploadTask.cancel(true);
        }
    }

    public static void cancelAll(Map<Integer, List<UploadTask>> uploadTaskListMap) {
        // Map keys are ignored. Each list is cancelled in turn through the list overload, which
        // also skips null or empty lists.
        if (uploadTaskListMap == null || uploadTaskListMap.isEmpty()) {
            return;
        }

        for (List<UploadTask> uploadTaskList : uploadTaskListMap.values()) {
            cancelAll(uploadTaskList);
        }
    }

    // ------------------------------------------------------------------------- set GeoIpLocation

    private static GeoIpLocation createGeoIpLocation(Environment environment, long offsetExpire) {
        // For the DEFAULT environment, the upload and log hosts are left unset on the new object.
        // Any other environment copies its own hosts.
        GeoIpLocation geoIpLocation = new GeoIpLocation();
        geoIpLocation.setExpireOffset(offsetExpire);

        if (environment != DefaultEnvironments.DEFAULT) {
            geoIpLocation.setUploadHost(environment.getUploadHost());
            geoIpLocation.setLogHost(environment.getLogHost());
        }

        return geoIpLocation;
    }

    private static void saveGeoIpLocation(File cacheRootDirectory, Service service, GeoIpLocation newGeoIpLocation) throws IOException, JSONException {
        // set value
        Sos.geoIpLocation = newGeoIpLocation;
        Log.d(logTag, "Set GeoIpLocation = " + Sos.geoIpLocation);

        // set cache
        CacheStorage.saveGeoIp(cacheRootDirectory, service.getVersion(), Sos.geoIpLocation);
    }

    public static void refreshGeoIpLocation() {
        // renewal
        try {
            // Replaces the location with one whose expire offset is 3000 rather than the 3,600,000
            // used at initialization. Errors, including calling this before initialize, are
            // logged, not thrown.
            Sos.saveGeoIpLocation(Sos.cacheRootDirectory, Sos.service, Sos.createGeoIpLocation(Sos.environment, 3000L));
        } catch (Exception e) {
            Log.w(logTag, "Setting GeoIpLocation By SOS Error. Exception = " + ExceptionUtils.stackTraceToString(e));
        }
    }

    /**
     * Upload File
     *
     * @param userKey
     * @param uuid
     * @param filePath
     * @param uploadWay
     * @param listener
     * @param cancelable
     */
    public static void uploadFile(String userKey, String uuid, String filePath, UploadWay uploadWay,
                                  PreCheckListener listener, Cancelable cancelable) {
        // check initialization
        if (!Sos.isInitialized()) {
            // Pre-checks run in order: initialization, network, user id, chunk size, file
            // existence. Only the first failing check is logged and reported through
            // onPreCheckError, and nothing is thrown to the caller. A null listener means the
            // failure is only logged.
            Log.e(logTag, ErrorCode.INIT_REQUIRED.getLogMessage());
            if (listener != null) {
                listener.onPreCheckError(new IllegalStateException(ErrorCode.INIT_REQUIRED.getExceptionMessage()));
            }

            // check network connection
        } else if (!NetworkUtils.isConnected(Sos.appContext)) {
            Log.e(logTag, ErrorCode.NETWORK_CONNECTION_REQUIRED.getLogMessage());
            if (listener != null) {
                listener.onPreCheckError(new IllegalStateException(ErrorCode.NETWORK_CONNECTION_REQUIRED.getExceptionMessage()));
            }

            // check userId
        } else if (!hasServiceUserId()) {
            Log.e(logTag, ErrorCode.SERVICE_USER_ID_REQUIRED.getLogMessage());
            if (listener != null) {
                listener.onPreCheckError(new IllegalStateException(ErrorCode.SERVICE_USER_ID_REQUIRED.getExceptionMessage()));
            }

            // check chunk size
        } else if (Sos.chunkSize <= 0) {
            Log.e(logTag, ErrorCode.INCORRECT_CHUNK_SIZE.getLogMessage() + "(" + Sos.chunkSize + ")");
            if (listener != null) {
                listener.onPreCheckError(new IllegalStateException(ErrorCode.INCORRECT_CHUNK_SIZE.getExceptionMessage()));
            }

            // check uploadFile
        } else if (!FileUtils.exists(new File(filePath))) {
            Log.e(logTag, ErrorCode.FILE_NOT_EXIST.getLogMessage() + "(" + filePath + ")");
            if (listener != null) {
                listener.onPreCheckError(new IllegalArgumentException(ErrorCode.FILE_NOT_EXIST.getExceptionMessage()));
            }

            // upload file
        } else {
            // Runs on the cached pool, not on the upload-type executors, so concurrent uploadFile
            // calls each get a thread. The VideoUploader receives the shared cache root, the
            // environment and the resolved chunk size.
            cachedExecutor.execute(new VideoUploader(Sos.cacheRootDirectory, Sos.getEnvironment(),
                    userKey, uuid, filePath, Sos.chunkSize,
                    3, null, listener, cancelable));
        }
    }

    public static int getCacheSize() {
        // Throws before initialization. Otherwise it returns the summed size that CacheStorage
        // reports for the stored metadata under the cache root.
        if (!isInitialized()) {
            Log.e(logTag, ErrorCode.INIT_REQUIRED.getLogMessage());
            throw new IllegalStateException(ErrorCode.INIT_REQUIRED.getExceptionMessage());
        }
        return CacheStorage.sumMetaDataSize(Sos.cacheRootDirectory);
    }

    public static void sendLog(LogType logType, Map<String, Object> data) {
        try {
            // Before initialize, geoIpLocation and cachedExecutor are still null. The resulting
            // exception is caught below, so an early sendLog only logs a warning and drops the
            // data.
            LogRequest logRequest = new LogRequest(null, logType.getName(), new LogUploadParams(logType, data), Sos.geoIpLocation.getLogHost(), 0, Sos.logConfig, null);
            // The task is submitted without keeping its Future, so a send failure inside the task
            // is not reported back to the caller.
            cachedExecutor.submit(new UploadTask(logRequest, null));
        } catch (Exception e) {
            Log.w(logTag, "Cannot Dispatch Log. Exception = " + ExceptionUtils.stackTraceToString(e));
        }
    }

}
