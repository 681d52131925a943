package com.peldatia.core.sos.library.network;

import android.graphics.Point;

import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.regex.Pattern;

public final class FileUtils {

	private static final String TAG = FileUtils.class.getSimpleName();

	private FileUtils() {
	}

	/**
	 * 해당 파라미터에 따라 파일의 데이터를 읽어서 버퍼로 반환합니다.
	 *
	 * @param file 파일
	 * @param start 파일 읽기 시작 위치
	 * @param end 파일 읽기 종료 위치
	 * @param bufferSize 한 번에 읽을 크기
	 * @return 파일 데이터 버퍼
	 * @throws IOException
	 */
	public static byte[] readRange( final File file, final long start, final long end, final int bufferSize ) throws IOException {
		RandomAccessFile r = null;

		try {
			long actualEnd = end;
			// An end before start, as for an empty file where end is -1, requests one byte; if
			// nothing can be read, the buffer keeps its zero.
			if ( actualEnd < start ) {
				// Unexpected range, read a single byte at start
				actualEnd = start;
			}

			r = new RandomAccessFile( file, "r" );
			// The length is cast to int, so one range must fit in a single array.
			int readLength = ( int ) ( actualEnd - start + 1L );
			final byte[] buffer = new byte[readLength];
			Arrays.fill( buffer, ( byte ) 0 );

			// Example: start 0, end 9, bufferSize 4 reads 4, 4 and then 2 bytes at offsets 0, 4
			// and 8. A bufferSize of 0 or below reads the whole range in one call.
			int bufferLen = ( bufferSize > 0 ) ? Math.min( readLength, bufferSize ) : readLength;
			int offset = 0;
			r.seek( start );
			// Stops at end of file or once readLength reaches zero.
			while ( r.read( buffer, offset, bufferLen ) != -1 ) {
				readLength -= bufferLen;
				if ( readLength <= 0 ) {
					break;
				}
				offset += bufferLen;
				bufferLen = Math.min( readLength, bufferLen );
			}

			return buffer;
		} finally {
			if ( r != null ) {
				try {
					r.close();
				} catch ( final IOException e ) {
					// Nothing more
				}
			}
		}
	}

	/**
	 * 해당 파라미터에 따라 파일에 데이터를 씁니다.
	 *
	 * @param file 저장할 파일
	 * @param bytes 저장할 데이터
	 * @throws IOException
	 */
	public static void writeFile( final File file, final byte[] bytes ) throws IOException {
		// FileOutputStream truncates an existing file, so this overwrites rather than appends.
		if ( !file.exists() ) {
			file.createNewFile();
		}

		FileOutputStream fileOutputStream = null;
		try {
			fileOutputStream = new FileOutputStream( file );
			fileOutputStream.write( bytes );
			fileOutputStream.flush();
		} finally {
			if ( fileOutputStream != null ) {
				try {
					fileOutputStream.close();
				} catch ( final IOException e ) {
					// Nothing more
				}
			}
		}
	}

	/**
	 * 해당 파라미터에 따라 파일의 존재 여부를 리턴합니다.
	 *
	 * @param file 파일
	 * @return 파일의 존재 여부
	 */
	public static boolean exists( final File file ) {
		return file != null && file.exists();
	}

	/**
	 * 해당 파라미터에 따라 파일을 삭제합니다.
	 *
	 * @param file 삭제 대상 파일
	 */
	public static void deleteFile( final File file ) {
		if ( file != null && file.exists() ) {
			file.delete();
		}
	}

	/**
	 * 전달받은 디렉터리 경로에 있는 파일들을 삭제하고, 삭제된 파일의 개수를 반환합니다.
	 *
	 * @param dir 디렉터리 객체
	 * @return 삭제된 파일의 개수
	 */
	public static int deleteFilesInDir( final File dir ) {
		int count = 0;
		final File[] files = dir.listFiles();

		if ( files == null || files.length == 0 ) {
			return 0;
		}

		for ( final File file : files ) {
			// Only regular files are counted; subdirectories and failed deletes are skipped.
			if ( file.isFile() && file.delete() ) {
				count++;
			}
		}

		return count;
	}

	/**
	 * 전달받은 파일들을 삭제하기 위해 시도합니다.
	 *
	 * @param files 삭제할 파일
	 * @return 삭제된 파일의 개수
	 */
	public static int deleteFiles( final File[] files ) {
		int count = 0;
		if ( files != null && files.length > 0 ) {
			for ( final File f : files ) {
				if ( f.isFile() ) {
					if ( f.delete() ) {
						count++;
					}
				}
			}
		}

		return count;
	}

	/**
	 * 해당 디렉터리의 하위에 있는 모든 파일을 재귀적으로 삭제합니다.
	 *
	 * @param target 삭제 대상 파일
	 * @return 파일 삭제 여부
	 */
	public static boolean deleteRecursively( final File target ) {
		boolean result = false;
		if ( target.exists() ) {
			// Children are deleted first because File.delete fails on a non-empty directory. The
			// result reflects only whether the target itself was removed.
			for ( final File f : target.isDirectory() ? target.listFiles() : new File[ 0 ] ) {
				if ( f.isDirectory() ) {
					deleteRecursively( f );
				} else {
					f.delete();
				}
			}

			result = target.delete();
		}

		return result;
	}

	/**
	 * 전달받은 정규식 포맷에 매칭되는 파일 목록을 반환합니다.
	 *
	 * @param dir 디렉터리
	 * @param filePathRegexFormat 정규식 포맷
	 * @return 매칭되는 파일들, 디렉터리가 없으면 null
	 */
	public static File[] listMatching( final File dir, final String filePathRegexFormat ) {
		File[] files = null;
		// Returns null when dir is missing or not a directory. The pattern must match the whole
		// name, since matches is used rather than find.
		if ( dir.exists() && dir.isDirectory() ) {
			final Pattern p = Pattern.compile( filePathRegexFormat );

			files = dir.listFiles( new FileFilter() {
				@Override
				public boolean accept( final File pathname ) {
					return p.matcher( pathname.getName() ).matches();
				}
			} );
		}

		return files;
	}

	/**
	 * 파일을 업로드 유닛 크기별로 분할한 결과를 리스트로 반환합니다.
	 *
	 * @param srcFile 분할 대상 파일
	 * @param unitSize 업로드 유닛 크기
	 * @return 분할 결과 데이터 리스트
	 */
	public static ArrayList< Point > splitIntoUnits( final File srcFile, final long unitSize ) {
		// A zero size would divide by zero and a negative one would give negative counts, so both
		// are rejected.
		if ( unitSize <= 0L ) {
			throw new IllegalArgumentException( "Invalid Unit Size(" + unitSize + ")." );
		}

		final ArrayList< Point > chunks = new ArrayList< Point >();
		final long fileLimit = srcFile.length();
		final long remainder = fileLimit % unitSize;
		// Example: a 10-byte file with unit size 4 gives (0,4), (1,4), (2,2), and an empty file
		// gives an empty list. The last chunk holds the remainder only when the length is not an
		// exact multiple.
		final int count = ( int ) ( fileLimit / unitSize );

		for ( int i = 0; i < count; i++ ) {
			/*
			 * Point : x 는 chunk of index 를 y 는 chunk of size 를 의미함
			 */
			chunks.add( new Point( i, ( int ) unitSize ) );
		}

		if ( remainder != 0L ) {
			chunks.add( new Point( count, ( int ) remainder ) );
		}

		return chunks;
	}
}
