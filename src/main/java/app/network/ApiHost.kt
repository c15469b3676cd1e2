/*
 * Maps three integer host constants to fixed base URLs and passes the chosen one through
 * HostSetting.url before returning it.
 */
package app.network

object ApiHost {
    const val APP_HOST = 1
    const val JISU_HOST = 2
    const val BAIDU_HOST = 3

    // Unknown host types throw UninitializedPropertyAccessException
    fun getBaseUrl(hostType:Int):String{
        // lateinit lets each when branch assign once.
        lateinit var host: String
        when(hostType){
            APP_HOST-> host = "https://app-api.example/"
            JISU_HOST-> host = "https://api.jisuapi.com/"
            BAIDU_HOST-> host = "https://aip.baidubce.com/"
        }
        return HostSetting.url(host)
    }
}
