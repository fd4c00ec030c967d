package com.torlalio.artpiglib;

import com.torlalio.artpiglib.config.RCBase;

// 앱 설정 정보. App configuration.
public class CommonAppInfo {
    //Google Play 라이센스 키 (base64). Google Play license key (base64)
    public static String BASE64_PUBLIC_KEY = "YOUR_BASE64_PUBLIC_KEY";

    //ArtPig 프로젝트 ID. ArtPig project ID
    public static String ARTPIG_PROJECT_ID = "APP00005";

    //쓰기 가능한 저장소 폴더 이름. Writable storage directory name
    public static String WRITABLE_DIRECTORY = "ArtPig";

    //실행시 로고 화면을 띄울 것인가? Display logo screen on starting
    public static boolean DISPLAY_LAUNCH_SCREEN = false;

    //로고화면의 가로 방향 여부 Horizontal landscape logo screen
    public static boolean LAUNCH_SCREEN_LANDSCAPE = false;

    //시작화면이 없어지는 시간. Launch screen display time
    public static float LAUNCH_SCREEN_TIME = 2;

    //백버튼 클릭시 종료 확인 창 표시 여부. Show quit dialog on back button
    public static boolean SHOW_QUIT_DIALOG = true;

    //main 액티비티 정보. Main activity.
    public static Class<?> MAIN_ACTIVITY = ArtPigCocosActivity.class;

    //logo 액티비티 정보. Logo activity
    public static Class<?> LAUNCH_ACTIVITY = LogoActivity.class;

    //libgame c++ lib 명칭 c++ lib name
    public static String JNI_LIBRARY_NAME = "game";

    //GCM sender ID
    public static String GCM_SENDER_ID ="";

    //시작시 GCM 등록 여부. Register GCM on start
   public static boolean REGIST_GCM_ONSTART = false;

    //구독 항목(토픽) Topics to subscribe to
    public static String[] GCM_TOPICS = {RCBase.appPackageName};

    //테스트광고 사용 (릴리즈에서는 false로 바꾸세요)
    //Use test adMob (If release, false)
    public static boolean ADMOB_TEST_MODE = true;

}
