package com.peldatia.core.sos.library.callback;

import com.peldatia.core.sos.library.common.RequestType;
import com.peldatia.core.sos.library.common.UploadType;
import com.peldatia.core.sos.library.common.UploadWay;
import com.peldatia.core.sos.library.model.FileDataTransferInfo;
import com.peldatia.core.sos.library.model.UploadResult;
import com.peldatia.core.sos.library.upload.UploadTask;

import java.util.List;
import java.util.Map;

/**
 * Subclasses must implement onPreCheckError and the three failure callbacks. Every other hook is
 * an empty default, so only the stages of interest need overriding. Most callbacks carry the
 * request id so events from different requests can be told apart.
 */
public abstract class UploadListener extends PreCheckCallback {

	/**
	 * 파일 업로드 예약 요청 직전에 호출되는 콜백입니다.<br>
	 *
	 * @param id SOS 요청에 대해 부여된 고유번호
	 */
	public void onPreparationStart( final int id ) {
	}

	/**
	 * @param id             고유 id
	 * @param uploadType     현재 업로드 타입
	 * @param uploadWay      현재의 업로드 방법
	 * @param alternativeUrl 현재 업로드가 진행되는 전송서버 주소
	 */
	public void onPreparationSuccess( final int id, final UploadType uploadType, final UploadWay uploadWay, final String alternativeUrl ) {
	}

	/**
	 * 업로드 예약 요청 단계에서 오류가 발생하였을 때, 호출되는 콜백입니다.<br>
	 *
	 * @param id 고유 id
	 * @param reason 예외
	 */
	public abstract void onPreparationFailure( final int id, final Exception reason );

	/**
	 * 파일 업로드 태스크 생성 직전에 호출되는 콜백입니다.
	 *
	 * @param id 고유 id
	 */
	public void onCreationStart( final int id ) {
	}

	/**
	 * 파일을 업로드하기 위한 각 유닛별 태스크 생성 결과를 전달해주는 콜백입니다.
	 *
	 * @param id id
	 * @param tasks 각 유닛별 태스크 정보
	 */
	public void onCreation( final int id, final List< UploadTask > tasks ) {
	}

	/**
	 * 파일을 업로드 하기 위한 태스크 생성 단계의 진행 상황을 알려줍니다.<br>
	 *
	 * @param id id
	 * @param progress 진행률
	 */
	public void onCreationProgress( final int id, final int progress ) {
	}

	/**
	 * 업로드 태스크 생성 단계에서 오류가 발생하였을 때 호출되는 콜백입니다.
	 *
	 * @param id 고유 id
	 * @param reason 예외
	 */
	public abstract void onCreationFailure( final int id, final Exception reason );

	/**
	 * 업로드 예약 단계가 모두 완료되었을 때 호출되는 콜백입니다.
	 *
	 * @param taskInfo 예약 결과 정보
	 */
	public void onPreparationComplete( final Map< Integer, String > taskInfo ) {
	}

	/**
	 * 업로드할 각 파일별 태스크 생성이 모두 완료되었을 때 전달되는 콜백입니다.<br>
	 *
	 * @param unitTasks 업로드할 각 파일별 유닛 태스크 맵
	 */
	public void onCreationComplete( final Map< Integer, List< UploadTask > > unitTasks ) {
	}

	/**
	 * 전달받은 파일 목록에 대해 업로드를 시작할 때 호출되는 콜백입니다.<br>
	 *
	 * @param id 고유 id
	 * @param fileIndex 업로드할 파일 인덱스
	 */
	public void onFileUploadStart( final int id, final int fileIndex ) {
	}

	/**
	 * 각 파일에 대한 업로드 진행 상황과 업로드 레코드를 전달하는 콜백입니다.
	 *
	 * @param id 고유 id
	 * @param fileIndex 업로드 대상 파일의 인덱스
	 * @param progress 진행률 [백분율]
	 * @param record 업로드 레코드
	 */
	public void onFileUploadProgress( final int id, final int fileIndex, final int progress, final FileDataTransferInfo record ) {
	}

	/**
	 * 오류 없이 처리된 파일과 그에 따른 업로드 작업에 대한 결과를 전달해주는 콜백입니다.
	 *
	 * @param id 고유 id
	 * @param result 업로드 결과
	 * @param uploadRecord 업로드 레코드
	 */
	public void onFileUploadSuccess( final int id, final UploadResult result, final FileDataTransferInfo uploadRecord ) {
	}

	/**
	 * 선택한 파일이 업로드 대상에서 제외될 때 호출되는 콜백입니다.
	 *
	 * @param id 고유 id
	 */
	public void onFileUploadCancel( final int id ) {
	}

	/**
	 * 파일 업로드가 종료되었을 때 호출되는 콜백입니다.
	 *
	 * @param results 업로드 된 각 파일의 결과 매핑 테이블
	 * @param records 업로드 된 각 레코드의 매핑 테이블
	 */
	public void onFileUploadComplete( final Map< Integer, UploadResult > results, final Map<Integer, FileDataTransferInfo> records ) {
	}

	/**
	 * 지정한 업로드 타입에 따라 파일 데이터 업로드를 수행하기 전 콜백
	 *
	 * @param id 고유 id
	 * @param totalLength 총 데이터 바이트 길이
	 */
	public void onFileDataUploadPreparation( final int id, final long totalLength ) {
	}

	/**
	 * 전송된 데이터와 전체 바이트 길이에 대한 이벤트를 {@link #onFileDataUploadProgress} 로 전달합니다.<br>
	 * 업로드 데이터 전송이 진행됨에 따라 반복적으로 호출됩니다.
	 *
	 * @param id 고유 id
	 * @param uploaded 전송 완료된 데이터 길이
	 * @param total 전체 데이터 길이
	 * @param currentUploadedSize 현재 업로드된 데이터 길이
	 * @param bufferSize 버퍼 크기
	 */
	public final synchronized void publishFileDataUploadProgress( int id, long uploaded, long total , int currentUploadedSize , int bufferSize) {
		// The publisher is final and synchronized on this listener, so progress reported from
		// several upload threads reaches onFileDataUploadProgress one call at a time. Subclasses
		// override the protected hook, not this method. Because the monitor is held during the
		// hook, slow work there delays every other thread that reports progress. bufferSize is
		// passed through unchanged.
		onFileDataUploadProgress(id, uploaded, total, currentUploadedSize, bufferSize);


	}

	/*
	*  uploaded는 업로드이벤트의 총 업로드 된 데이터 길이를 집계하는 값이고
	* currentUploadedSize 현재 쓰레드 업로드정보에서 업로드 된 데이터 길이를 나타냅니다.
	* */
	protected void onFileDataUploadProgress( final int id, final long uploaded, final long total, final int currentUploadedSize, final int bufferSize){


	}

	/**
	 * 요청 재시도시 콜백
	 *
	 * @param id 고유 id
	 * @param type 요청 타입
	 * @param retryCount 현재 시도 횟수
	 * @param startTime 재요청 시작 시각
	 * @param reason 재요청을 초래시킨 요청 단계의 원인
	 */
	public void onRequestRetry( final int id, final RequestType type, final int retryCount, final long startTime, final Exception reason ) {
	}

	/**
	 * 진행중인 업로드 작업이 실패하였을 때 호출되는 콜백입니다.
	 *
	 * @param id 고유 id
	 * @param filePath 업로드하고자 하는 파일의 전체 파일 경로
	 * @param reason 예외
	 */
	public abstract void onFileUploadFailure( final int id, final String filePath, final Exception reason );
}
