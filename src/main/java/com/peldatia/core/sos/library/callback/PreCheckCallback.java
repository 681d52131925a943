package com.peldatia.core.sos.library.callback;

/**
 * Package-private base; callers see onPreCheckError only through its public subclasses.
 */
abstract class PreCheckCallback {

	/**
	 * 서버 접속 테스트 중 발생한 예외를 통보해 주는 콜백입니다.
	 *
	 * @param exception 예외
	 */
	public abstract void onPreCheckError( final Exception exception );
}
