package com.peldatia.core.sos.library.callback;

import java.util.Map;

/**
 * Adds filter-parameter delivery to the URL and parameter rewriting inherited from DispatchConfig.
 */
public interface ParamCallback extends DispatchConfig {

	/**
	 * 필터 요청 정보 생성을 위한 추가 인자를 전달하는 콜백입니다.
	 *
	 * @param filterParams 필터 인자
	 */
	void acceptParams( final Map< String, String > filterParams );
}
