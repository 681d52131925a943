package com.peldatia.core.sos.library.network;

import android.util.Log;

import com.peldatia.core.sos.library.common.CacheDataType;
import com.peldatia.core.sos.library.common.Version;
import com.peldatia.core.sos.library.model.GeoIpLocation;
import com.peldatia.core.sos.library.model.UploadResult;
import com.peldatia.core.sos.library.model.request.FileUploadInfo;
import com.peldatia.core.sos.library.model.upload.params.FileUploadParams;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * =====================================
 * 캐시데이터 저장/로드/삭제 담당하는 클래스
 * ( 현재 사용되는 캐시 데이터 : GeoIp 정보 , 버전 정보 , 그리고 미전송된 메타데이터 )
 * =====================================
 */
public final class CacheStorage {

	private static final String TAG = CacheStorage.class.getSimpleName();


	/**
	 * Holds only static helpers, so it is never instantiated.
	 */
	private CacheStorage() {
	}
	/**
	 * SOS 버전 캐싱 데이터 저장
	 *
	 * @param rootDir 캐시 파일 루트 디렉터리
	 * @param version 버전 정보
	 */
	public static void saveVersionInfo( final File rootDir, final Version version ) throws IOException, JSONException {
		// Stored as JSON text under the fixed file name "sos" with no user subdirectory. getBytes
		// uses the platform default charset, which matches the new String(...) used when loading;
		// the two must stay paired.
		final JSONObject jsonVersionInfo = ResponseParser.versionToJson( version );
		final byte[] dataBytes = jsonVersionInfo.toString().getBytes();
		CacheFiles.writeBytes( rootDir, CacheDataType.SOS_VERSION_INFO_DATA, null, "sos", dataBytes );
	}

	/**
	 * SOS 버전 캐싱 데이터 로드
	 *
	 * @param rootDir 캐시 파일 루트 디렉터리
	 * @param bufferSize 버퍼 크기
	 * @return 로드된 캐시 데이터 , 없으면 null
	 */
	public static Version loadVersionInfo( final File rootDir, final int bufferSize  ) {

		Version version = null;

		// A missing cache file yields null without any read.
		if ( !CacheFiles.exists( rootDir, CacheDataType.SOS_VERSION_INFO_DATA, null, "sos" ) ) {
			Log.w( TAG, "SOS Version Info Cache Data File Not Exist." );
			return version;
		}

		// Read failures and parse failures are logged and swallowed. Callers see only null,
		// whether the file was absent, unreadable or held invalid JSON.
		try {
			final byte[] cachedDataBytes = CacheFiles.readBytes( rootDir, CacheDataType.SOS_VERSION_INFO_DATA, null, "sos", bufferSize );
			try {
				final JSONObject serverInfoJson = new JSONObject( new String( cachedDataBytes ) );
				version = ResponseParser.parseVersion( serverInfoJson );
			} catch ( final Exception e ) {
				Log.w( TAG, "Parsing SOS Version Info Cache Data Error." );
			}
		} catch ( final Exception e ) {
			Log.w( TAG, "Getting SOS Version Info Cache Data Error From Cache File." );
		}

		return version;
	}

	/**
	 * GeoIp Location 캐싱 데이터 로드
	 *
	 * @param rootDir 캐시 파일 루트 디렉터리
	 * @param fileName 캐시 파일명
	 * @param bufferSize 버퍼 크기
	 * @return 로드된 캐시 데이터 , 없으면 null
	 */
	public static GeoIpLocation loadGeoIp( final File rootDir,  final String fileName,  final int bufferSize  ) {

		GeoIpLocation geoIpLocation = null;

		// Unlike the version cache, the file name comes from the caller, so several GeoIp entries
		// can coexist in the same type directory.
		if ( !CacheFiles.exists( rootDir, CacheDataType.GEOIPLOCATION_DATA, null, fileName ) ) {
			Log.w( TAG, "GeoIpLocation Cache Data File Not Exist." );
			return geoIpLocation;
		}

		try {
			final byte[] cachedDataBytes = CacheFiles.readBytes( rootDir, CacheDataType.GEOIPLOCATION_DATA, null, fileName, bufferSize );
			try {
				final JSONObject serverInfoJson = new JSONObject( new String( cachedDataBytes ) );
				geoIpLocation = ResponseParser.parseServerInfo( serverInfoJson );
			} catch ( final Exception e ) {
				Log.w( TAG, "Parsing GeoIpLocation Cache Data Error." );
			}
		} catch ( final Exception e ) {
			Log.w( TAG, "Getting GeoIpLocation Cache Data Error From Cache File." );
		}

		return geoIpLocation;
	}

	/**
	 * GeoIp Location 캐싱 데이터 저장
	 *
	 * @param rootDir 캐시 파일 루트 디렉터리
	 * @param fileName 캐시 파일명
	 * @param geoIpLocation GeoIp Location 정보
	 */
	public static void saveGeoIp( final File rootDir, final String fileName, final GeoIpLocation geoIpLocation  ) throws IOException,
			JSONException {
		final JSONObject jsonGeoIpLocation = ResponseParser.serverInfoToJson( geoIpLocation );
		final byte[] cachedDataBytes = jsonGeoIpLocation.toString().getBytes();
		CacheFiles.writeBytes( rootDir, CacheDataType.GEOIPLOCATION_DATA, null, fileName, cachedDataBytes );
	}

	/**
	 * 메타데이터 저장
	 *
	 * @param rootDir 캐시 파일 루트 디렉터리
	 * @param fileUploadInfo 업로드 요청 정보
	 */
	public static void saveMetaData( final File rootDir, final FileUploadInfo fileUploadInfo ) throws IOException, JSONException {
		final JSONObject jsonFileUploadInfo = ResponseParser.uploadInfoToJson( fileUploadInfo );
		final byte[] data = jsonFileUploadInfo.toString().getBytes();
		// The upload id is URL-encoded before use as a file name, e.g. "a/b" becomes "a%2Fb", so
		// separators in the id cannot create subdirectories. Files are grouped in one subdirectory
		// per user id.
		final String fileId = URLEncoder.encode( fileUploadInfo.getUploadId(), "UTF-8" );
		CacheFiles.writeBytes( rootDir, CacheDataType.META_DATA, fileUploadInfo.getService().getUserId(), fileId, data );
	}

	/**
	 * 메타데이터 로드
	 *
	 * @param rootDir 캐시 파일 루트 디렉터리
	 * @param userId userId
	 * @param id 고유 id
	 * @param bufferSize 버퍼 사이즈
	 * @return 업로드 요청 정보
	 */
	public static FileUploadInfo loadMetaData( final File rootDir, final String userId, final String id, final int bufferSize ) {
		FileUploadInfo fileUploadInfo = null;

		try {
			// Callers pass the raw id here, while readMetaData expects the encoded form. Passing
			// an already-encoded id here would encode it twice ("%" becomes "%25") and miss the
			// file.
			final String encodedFileId = URLEncoder.encode( id, "UTF-8" );
			fileUploadInfo = readMetaData( rootDir, userId, encodedFileId, bufferSize );
		} catch ( final Exception e ) {
			Log.w( TAG, "Cache Data File Name Encoding Error. id = " + id );
		}

		return fileUploadInfo;
	}

	/**
	 * 메타데이터 읽기
	 *
	 * @param rootDir 캐시 루트 디렉터리
	 * @param userId userId
	 * @param id id
	 * @param bufferSize 버퍼 사이즈
	 * @return 메타 데이터
	 */
	public static FileUploadInfo readMetaData( final File rootDir, final String userId, final String id, final int bufferSize ) {
		FileUploadInfo fileUploadInfo = null;

		// id must already be URL-encoded, exactly as saveMetaData wrote it.
		if ( !CacheFiles.exists( rootDir, CacheDataType.META_DATA, userId, id ) ) {
			Log.w( TAG, "Cache Data File Not Exist." );
			return fileUploadInfo;
		}

		try {
			final byte[] cachedDataBytes = CacheFiles.readBytes( rootDir, CacheDataType.META_DATA, userId, id, bufferSize );
			try {
				final JSONObject lastSentCacheJson = new JSONObject( new String( cachedDataBytes ) );
				fileUploadInfo = ResponseParser.parseUploadInfo( lastSentCacheJson );
			} catch ( final Exception e ) {
				Log.w( TAG, "Parsing Cache Data Error." );
			}
		} catch ( final Exception e ) {
			Log.w( TAG, "Getting Cache Data Error From Cache File." );
		}

		return fileUploadInfo;
	}

	/**
	 * 메타데이터 삭제 (id 를 인코딩한 뒤 삭제)
	 *
	 * @param rootDir 캐시 파일 루트 디렉터리
	 * @param userId userId
	 * @param id 아이디
	 */
	public static void deleteMetaData( final File rootDir, final String userId, final String id ) {
		try {
			// Encodes the raw id the same way saveMetaData did. removeMetaData below takes the
			// encoded form instead.
			final String encodedFileId = URLEncoder.encode( id, "UTF-8" );
			removeMetaData(rootDir, userId, encodedFileId);
		} catch ( final Exception e ) {
			Log.w( TAG, "Cache Data File Name Encoding Error. id = " + id );
		}
	}

	/**
	 * 메타데이터 삭제
	 *
	 * @param rootDir 캐시 루트 디렉터리
	 * @param userId userId
	 * @param id id
	 */
	public static void removeMetaData( final File rootDir, final String userId, final String id ){
		// Expects an already-encoded id. A missing file is ignored.
		CacheFiles.delete( rootDir, CacheDataType.META_DATA, userId, id );
	}

	/**
	 * 모든 userId 디렉터리의 메타데이터 파일을 삭제하고, 삭제된 파일 수의 합을 반환합니다.
	 *
	 * @param rootDir 루트 디렉터리
	 * @return 삭제된 메타데이터 파일 수
	 */
	public static int sumMetaDataSize( final File rootDir ){
		int totalUserIdCacheData = 0;
		final List< String > allUserIds = CacheFiles.listDirNames( rootDir, CacheDataType.META_DATA );
		// Returns 0 when no user directory exists, since listDirNames gives null rather than an
		// empty list.
		if ( allUserIds != null ) {
			for ( final String userId : allUserIds ) {
				totalUserIdCacheData += CacheFiles.countFiles( rootDir, CacheDataType.META_DATA, userId );
			}
		}
		return totalUserIdCacheData;
	}

	/**
	 * 전송 결과를 로컬 메타 데이터에 업데이트하고, 미 전송 유닛이 없으면 해당 메타 데이터를 삭제합니다.
	 *
	 * @param rootDir 캐시 데이터 루트 디렉터리
	 * @param fileUploadParams 파일 업로드용 파라미터
	 * @param uploadResult 업로드 결과 데이터
	 */
	public synchronized static void updateMetaData( final File rootDir, final FileUploadParams fileUploadParams, final UploadResult uploadResult ) {
		try {
			final String userId = fileUploadParams.getUserId();
			final String id = fileUploadParams.getId();
			final int unitIndex = fileUploadParams.getUnitIndex();

			// The method is synchronized on the class so this load, change and save runs as one
			// step. CacheFiles locks each read and each write only separately, so without it two
			// units finishing together could each save a copy missing the other's mark.
			final FileUploadInfo metaData = loadMetaData( rootDir, userId, id, fileUploadParams.getBufferSize() );
			// Without cached metadata nothing is tracked for this upload, and the result is
			// dropped silently.
			if ( metaData != null ) {
				// Marks this unit as uploaded. The stored result is replaced by the latest unit's
				// result.
				metaData.getUnitUploadInfo().set( unitIndex, 1 );
				metaData.setResult( uploadResult );

				Log.i( TAG, "Updated Cached Meta Data = " + metaData.toString() );
				// Once every unit is marked, the file is deleted instead of rewritten.
				if ( metaData.isAllUnitsUploaded() ) {
					Log.d( TAG, "All Units Are Uploaded. Removing Cached Meta Data File..." );
					deleteMetaData( rootDir, userId, id );
				} else {
					Log.d( TAG, "Some Units Still Remains. Setting Cached Meta Data To File..." );
					saveMetaData( rootDir, metaData );
				}
			}
		} catch ( final Exception e ) {

			// Any failure here is logged and not propagated to the caller.
			Log.w( TAG, "Arranging Cached Meta Data Error. Exception = " + ExceptionUtils.stackTraceToString( e ) );
		}
	}
}
