package com.peldatia.core.sos.library.network;

import android.text.TextUtils;

import com.peldatia.core.sos.library.common.CacheDataType;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/*
 * =================================
 * Utils for cacheData. dirs , files
 * =================================
 */
public final class CacheFiles {
	private static final String TAG = CacheFiles.class.getSimpleName();

	/**
	 * 중복 읽기를 허용하고, 쓰기는 한 쓰레드씩만 접근 가능합니다.
	 */
	private static final ReadWriteLock rwLock = new ReentrantReadWriteLock( false );
	/**
	 * Non-fair lock. Only readBytes and writeBytes take these locks; exists, delete, listDirNames
	 * and countFiles run without them.
	 */
	private static final Lock readLock = rwLock.readLock();
	private static final Lock writeLock = rwLock.writeLock();

	private CacheFiles() {
	}

	/**
	 * 캐시 파일 루트 디렉터리를 반환합니다.
	 *
	 * @param rootDir 전달받은 루트 디렉터리
	 * @return 캐시 파일 루트 디렉터리
	 */
	private static File getCacheRootDir( final File rootDir ) {
		// Every path helper goes through here, so even reads and existence checks create the "sos"
		// directory under rootDir.
		final File cacheRootFile = new File( rootDir, "sos" );
		if ( !cacheRootFile.exists() ) {
			cacheRootFile.mkdirs();
		}

		return cacheRootFile;
	}

	/**
	 * 캐시 데이터 타입과 서브 디렉터리에 해당하는 디렉터리를 생성하고,
	 * 루트 디렉터리 기준의 상대 경로를 반환합니다.
	 *
	 * @param rootDir 전달받은 루트 디렉터리
	 * @param cacheDataType 캐시 데이터 타입
	 * @param subDir 서브 디렉터리명
	 * @return 생성된 디렉터리 경로
	 */
	private static String buildDirPath( final File rootDir, final CacheDataType cacheDataType, final String subDir ) {
		// Builds a path relative to rootDir such as "sos/<typeDir>/<subDir>", creating each
		// directory as a side effect. If the type has no directory name, subDir is ignored and
		// only "sos" plus a separator is returned.
		final File cacheRootDir = getCacheRootDir( rootDir );
		final StringBuffer filePath = new StringBuffer();
		filePath.append( "sos" ).append( File.separator );

		if ( !TextUtils.isEmpty( cacheDataType.getDirName() ) ) {
			// 캐시 데이터 타입의 디렉토리명이 지정되어 있으면
			final File cacheTypeDir = new File( cacheRootDir, cacheDataType.getDirName() );
			if ( !cacheTypeDir.exists() ) {
				cacheTypeDir.mkdir();
			}

			filePath.append( cacheDataType.getDirName() );

			// 타입별 서브 디렉토리명이 지정되어 있으면
			if ( !TextUtils.isEmpty( subDir ) ) {
				// 타입별 서브 디렉토리가 없으면 생성한다.
				final File cacheSubDir = new File( cacheTypeDir, subDir );
				if ( !cacheSubDir.exists() ) {
					cacheSubDir.mkdir();
				}

				filePath.append( File.separator ).append( subDir );
			}
		}

		return filePath.toString();
	}

	/**
	 * 타입별 전체 파일명을 반환합니다.
	 *
	 * @param rootDir 전달받은 루트 디렉터리
	 * @param cacheDataType 캐시 데이터 타입
	 * @param subDir 서브 디렉터리명
	 * @param fileName 입력된 파일명
	 * @return 전체 파일 경로
	 */
	private static File buildFilePath( final File rootDir, final CacheDataType cacheDataType, final String subDir, final String fileName ) {
		// The result is rootDir/sos/<typeDir>/<subDir>/<fileName>.<ext>. With no extension, the
		// file name is used as is.
		final StringBuffer filePath = new StringBuffer( buildDirPath( rootDir, cacheDataType, subDir ) );
		filePath.append( File.separator ).append( fileName );
		if ( !TextUtils.isEmpty( cacheDataType.getExtension() ) ) {
			filePath.append( "." ).append( cacheDataType.getExtension() );
		}

		return new File( rootDir, filePath.toString() );
	}

	/**
	 * 캐시 파일의 전체 데이터를 읽어 반환합니다.
	 *
	 * @param rootDir 전달받은 루트 디렉터리
	 * @param cacheDataType 캐시 데이터 타입
	 * @param subDir 서브 디렉터리명
	 * @param fileName 입력된 파일명
	 * @param bufferSize 한 번에 읽을 크기, 0 이하이면 한 번에 전체를 읽습니다.
	 * @return 파일 데이터
	 */
	public static byte[] readBytes( final File rootDir, final CacheDataType cacheDataType, final String subDir, final String fileName, final int bufferSize )
			throws IOException {

		// Shared lock: concurrent reads proceed together but wait while writeBytes holds the write
		// lock, so a read does not overlap a rewrite.
		readLock.lock();

		try {
			final File file = buildFilePath( rootDir, cacheDataType, subDir, fileName );
			final long start = 0L;
			final long length = file.length();
			// Reads the whole file as the range 0 to length-1. For an empty file end is -1, which
			// readRange raises to a one-byte range at 0.
			final long end = length - 1L;

			return FileUtils.readRange( file, start, end, bufferSize );
		} finally {
			readLock.unlock();
		}
	}

	/**
	 * 디렉터리 하위의 모든 디렉터리명을 반환합니다.
	 *
	 * @param rootDir 전달받은 루트 디렉터리
	 * @param cacheDataType 캐시 데이터 타입
	 * @return 디렉터리명 리스트, 없으면 null
	 */
	public static List< String > listDirNames( final File rootDir, final CacheDataType cacheDataType ) {
		// A null subDir gives the type directory itself, and only its subdirectories are listed.
		// Returns null, not an empty list, when there are none or the directory cannot be listed.
		final File dir = new File( rootDir, buildDirPath( rootDir, cacheDataType, null ) );
		final File[] dirs = dir.listFiles( new FileFilter() {
			@Override
			public boolean accept( final File pathname ) {
				return pathname.isDirectory();
			}
		} );

		List< String > dirNames = null;
		if ( dirs != null && dirs.length != 0 ) {
			dirNames = new ArrayList< String >();
			for ( final File d : dirs ) {
				dirNames.add( d.getName() );
			}
		}

		return dirNames;
	}

	/**
	 * 전달받은 데이터를 캐시 파일에 씁니다.
	 *
	 * @param rootDir 전달받은 루트 디렉터리
	 * @param cacheDataType 캐시 데이터 타입
	 * @param subDir 서브 디렉터리명
	 * @param fileName 입력된 파일명
	 * @param bytes 파일에 쓰고자 하는 데이터가 담긴 버퍼
	 */
	public static void writeBytes( final File rootDir, final CacheDataType cacheDataType, final String subDir, final String fileName, final byte[] bytes )
			throws IOException {
		// Exclusive lock: waits for all readers, and the file is truncated and rewritten inside
		// it.
		writeLock.lock();

		try {
			FileUtils.writeFile( buildFilePath( rootDir, cacheDataType, subDir, fileName ), bytes );
		} finally {
			writeLock.unlock();
		}
	}

	/**
	 * 파일/디렉터리 존재 여부를 판별합니다.
	 *
	 * @param rootDir 전달받은 루트 디렉터리
	 * @param cacheDataType 캐시 데이터 타입
	 * @param subDir 서브 디렉터리명
	 * @param fileName 입력된 파일명
	 * @return 전달받은 파일명에 해당하는 파일이 만들어져 있는지 여부
	 */
	public static boolean exists( final File rootDir, final CacheDataType cacheDataType, final String subDir, final String fileName ) {
		return FileUtils.exists( buildFilePath( rootDir, cacheDataType, subDir, fileName ) );
	}

	/**
	 * 전달받은 파일명에 해당하는 파일을 삭제하기 위해 시도합니다.
	 *
	 * @param rootDir 전달받은 루트 디렉터리
	 * @param cacheDataType 캐시 데이터 타입
	 * @param subDir 서브 디렉터리명
	 * @param fileName 입력된 파일명
	 */
	public static void delete( final File rootDir, final CacheDataType cacheDataType, final String subDir, final String fileName ) {
		FileUtils.deleteFile( buildFilePath( rootDir, cacheDataType, subDir, fileName ) );
	}

	/**
	 * 전달받은 디렉터리 경로에 있는 파일들을 삭제하고, 삭제된 파일의 개수를 반환합니다.
	 *
	 * @param rootDir 전달받은 루트 디렉터리
	 * @param cacheDataType 캐시 데이터 타입
	 * @param subDir 서브 디렉터리명
	 * @return 삭제된 파일의 개수
	 */
	public static int countFiles( final File rootDir, final CacheDataType cacheDataType, final String subDir ) {
		// This deletes every regular file directly in the directory and returns how many deletions
		// succeeded. Subdirectories are left in place.
		return FileUtils.deleteFilesInDir( new File( rootDir, buildDirPath( rootDir, cacheDataType, subDir ) ) );
	}

	/**
	 * 전달받은 정규식 포맷에 매칭되는 파일들을 삭제 시도합니다.
	 *
	 * @param rootDir 전달받은 루트 디렉터리
	 * @param filePathRegexFormat 파일명 정규식
	 * @return 매칭된 파일이 모두 삭제되었는지 여부
	 */
	public static boolean clearMatchingFiles( final File rootDir, final String filePathRegexFormat ) {
		// The regex is matched against each entry's name only, not its path, and only entries
		// directly under the cache root count. Matching directories are never deleted, so they
		// make the result false.
		final File cacheRootDir = getCacheRootDir( rootDir );
		final File[] files = FileUtils.listMatching( cacheRootDir, filePathRegexFormat );
		final int deletedCount = FileUtils.deleteFiles( files );
		return files.length == deletedCount;
	}

	/**
	 * 전달받은 이름에 해당하는 파일을 삭제합니다.<br>
	 * 해당 디렉터리의 하위에 있는 모든 파일을 재귀적으로 삭제합니다.
	 *
	 * @param rootDir 전달받은 루트 디렉터리
	 * @param name 삭제 대상 파일명
	 * @return 성공 여부
	 */
	public static boolean removeFile( final File rootDir, final String name ) {
		final File cacheRootDir = getCacheRootDir( rootDir );
		final File target = new File( cacheRootDir, name );
		// An absent target counts as success.
		return !target.exists() || FileUtils.deleteRecursively( target );
	}
}
