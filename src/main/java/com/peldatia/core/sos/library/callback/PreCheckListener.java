package com.peldatia.core.sos.library.callback;

import com.peldatia.core.sos.library.common.RequestType;
import com.peldatia.core.sos.library.model.FileDataTransferInfo;
import com.peldatia.core.sos.library.model.UploadResult;
import com.peldatia.core.sos.library.upload.UploadTask;

import java.util.List;

/**
 * Per-file counterpart of UploadListener. Callbacks take no request id, and onFileFailure,
 * onFailure and the inherited onPreCheckError must be implemented.
 */
public abstract class PreCheckListener extends PreCheckCallback {

	/**
	 * 업로드 시작 시점의 콜백입니다.<br>
	 * 이 시점부터 해당 요청 유닛의 파일을 읽고 분석/준비하게 되며 이후 {@link #onFileUploadStart(long)}
	 * 콜백과 함께 업로드가 진행됩니다.
	 */
	public void onUploadStart() {
	}

	/**
	 * 첫 유닛 태스크가 실행을 시작할 때 호출되는 콜백입니다.
	 *
	 * @param unitCount 유닛 태스크 수
	 */
	public void onStarted( final int unitCount ) {
	}

	/**
	 * 업로드할 각 파일별 유닛 태스크가 생성되었을 때 전달되는 콜백입니다.<br>
	 *
	 * @param unitTasks 업로드할 각 파일별 유닛 태스크 리스트
	 */
	public void onUnitsCreated( final List< UploadTask > unitTasks ) {
	}

	/**
	 * 업로드할 파일들의 각 유닛에 대한 작업이 1단계 진행되었을 때 전달되는 콜백입니다.
	 */
	public void onUnitProgress( final int unitProgress ) {
	}

	/**
	 * 각 유닛에 대한 업로드가 완료되었을 때 업로드 레코드를 전달하는 콜백입니다.
	 *
	 * @param fileIndex 업로드 될 파일의 전달된 인덱스
	 * @param unitIndex 분할된 유닛 중 현재 전달되는 인덱스
	 * @param uploadRecord 업로드 레코드
	 */
	public void onUnitComplete( final int fileIndex, final int unitIndex, final FileDataTransferInfo uploadRecord ) {
	}

	/**
	 * 선택한 파일이 업로드 대상에서 제외될 때 호출되는 콜백입니다.
	 */
	public void onUploadCancel() {
	}

	/**
	 * 오류 없이 처리된 파일과 그에 따른 업로드 작업에 대한 결과를 전달해주는 콜백입니다.
	 *
	 * @param result 업로드 결과
	 * @param uploadRecord 업로드 레코드
	 */
	public void onFileUploadSuccess( final UploadResult result, final FileDataTransferInfo uploadRecord ) {
	}

	/**
	 * 업로드 할 파일의 유닛별 업로드 정보를 분석하고 업로드가 시작될 것이라는 것을 알려줍니다.
	 *
	 * @param totalBytes 업로드할 파일들의 업로드 될 총 바이트
	 */
	public void onFileUploadStart( final long totalBytes ) {
	}

	/**
	 * 파일의 전체 업로드가 진행됨에 따라, 진행률과 현재까지 업로드 완료된 바이트 계산치를 전달합니다.
	 *
	 * @param uploadedBytes 현재까지 업로드 완료된 바이트 값
	 * @param totalBytes 해당 업로드 유닛의 총 길이 값
	 * @param currentUnitUploadedSize 현재의 유닛에 대한 스레드 업로드정보 값
	 * @param bufferSize 업로드버퍼의 사이즈
	 *
	 */
	public final synchronized void publishProgress( long uploadedBytes, long totalBytes, int currentUnitUploadedSize , int bufferSize ) {
		// Final and synchronized on this listener, so progress from concurrent unit uploads is
		// delivered to onProgress one call at a time. Subclasses cannot replace this entry point.
		onProgress( uploadedBytes, totalBytes, currentUnitUploadedSize , bufferSize );
	}

	/**
	 * Override this, not publishProgress. It runs while the listener's monitor is held, so slow
	 * work here delays every other thread reporting progress.
	 */
	protected void onProgress( final long uploadedBytes, final long totalBytes, final int currentUnitUploadedSize , final int bufferSize) {
	}

	/**
	 * 업로드 할 파일의 유닛별 업로드 시 예외가 발생하였을 때 호출되는 콜백입니다.
	 *
	 * @param filePath 업로드하고자 하는 파일의 전체 파일 경로
	 * @param reason 예외
	 */
	public abstract void onFileFailure( final String filePath, final Exception reason );

	/**
	 * 업로드 처리 중 예외가 발생하였을 때 전달되는 콜백입니다.
	 *
	 * @param reason 예외
	 */
	public abstract void onFailure( final Exception reason );

	/**
	 * 요청 재시도시 콜백
	 *
	 * @param type 요청 타입
	 * @param retryCount 현재 시도 횟수
	 * @param startTime 재요청 시작 시각
	 * @param reason 재요청을 초래시킨 요청 단계의 원인
	 */
	public void onRetry( final RequestType type, final int retryCount, final long startTime, final Exception reason ) {
	}
}
