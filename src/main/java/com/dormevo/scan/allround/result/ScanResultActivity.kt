/*
 * Shows the outcome of one of six recognition kinds, picked by the integer intent extra
 * "typeResult": wine (0), business license (1), vehicle certificate (2), landmark (3), car model
 * (4) and seal (5). preInit runs two chains of branches keyed on the same resultType. The first
 * reads the matching Serializable extra into a field, sets the title and, for kinds 3 to 5, shows
 * the scanned image. The second reads those fields back and builds one multi-line text for the
 * result view, so the first chain must run before the second. Back returns result code 779, and a
 * confirmed save returns 778.
 */
package com.dormevo.scan.allround.result

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import app.core.helper.TitleBarHelper
import app.core.helper.ToastUtils
import app.permission.util.confirmAction
import app.permission.util.showBanner
import app.api.model.recognition.response.CarIdentyResponse
import app.api.model.recognition.response.CarResult as CarItem
import app.api.model.recognition.response.SealIdentyResponse
import app.api.model.recognition.response.SealResult
import com.app.userprofile.LocationIdentyResponse
import com.app.userprofile.LocationIdentyResult
import com.app.userprofile.ResultResponse
import com.app.userprofile.ResultsResponse
import com.app.userprofile.WordsResult
import com.bumptech.glide.Glide
import com.altetor.mjsnxbsd.base.BaseActivity
import com.zj.magnifier.moremultiple.R

class ScanResultActivity : BaseActivity() {

    /**
     * Set only when resultType is 1; its properties are named with backtick-quoted Chinese
     * identifiers, and the text is read from each one's words.
     */
    private var businessLicenseResult: ResultsResponse? =null
    /**
     * Set only when resultType is 4; supplies the colour and dimensions, while the name,
     * confidence and year come from carItems.
     */
    private var carResult: CarIdentyResponse? =null
    /**
     * Filled in the text-building step rather than the first branch, by reading the "carResult"
     * extra from the intent a second time.
     */
    private var carItems: List<CarItem?>? =null
    /**
     * Holds the items of the seal response for resultType 5; only the first item is ever shown.
     */
    private var sealResults: List<SealResult?>? = null
    private var carQualityResult: WordsResult? = null
    /**
     * Path taken from the "image" extra for kinds 3 to 5; when it is null the image view is made
     * visible but nothing is loaded into it.
     */
    private var imagePath: String? = null
    private var redWineResult: ResultResponse? = null
    /**
     * Stays 0 when the extra is missing, because getIntExtra falls back to 0, so a caller that
     * omits it is treated as a wine result.
     */
    private var resultType = 0
    private var locationResult: LocationIdentyResult? = null
    /**
     * Supplies the layout that preInit's findViewById calls resolve against.
     */
    override fun getLayoutId(): Int {
        return R.layout.activity_screen_result
    }

    override fun preInit(savedInstanceState: Bundle?) {
        val llTitle = findViewById<View>(R.id.ll_result_top_title)
        TitleBarHelper.setupTitleBar(this, llTitle)
        TitleBarHelper.setStatusBarLight(this, false)
        if (intent != null) {
            // Each branch below casts its extra with a non-nullable as, so the extra named for the
            // chosen type must be present and of that class or the cast throws. A value outside 0
            // to 5 matches no branch: the title keeps its layout text and the result text stays
            // empty.
            resultType = intent.getIntExtra("typeResult", 0)
            if (resultType == 0) {
                //红酒类型
                redWineResult = intent.getSerializableExtra("redWineResult") as ResultResponse
                val tvRL = findViewById<TextView>(R.id.tv_title)
                tvRL.text = "红酒识别结果"
            } else if (resultType == 1) {
                //营业执照
                businessLicenseResult = intent.getSerializableExtra("businessLicenseResult") as ResultsResponse
                val tvRL = findViewById<TextView>(R.id.tv_title)
                tvRL.text = "营业执照核验结果"
            } else if (resultType == 2) {
                //车辆合格证
                carQualityResult = intent.getSerializableExtra("carQualityResult") as WordsResult
                val tvRL = findViewById<TextView>(R.id.tv_title)
                tvRL.text = "车辆合格证识别结果"
            } else if (resultType == 3) {
                //地标识别结果
                val ivImg=findViewById<ImageView>(R.id.iv_img)
                ivImg.visibility= View.VISIBLE
                // Only the inner result is kept; it is null-checked through locationResult?. when
                // the landmark line is built.
                locationResult = (intent.getSerializableExtra("locationResult") as LocationIdentyResponse).result
                imagePath=intent.getStringExtra("image")
                if (imagePath!=null){
                    // Glide loads the file path asynchronously into the now-visible image view.
                    Glide.with(this).load(imagePath).into(ivImg)
                }
                val tvRL = findViewById<TextView>(R.id.tv_title)
                tvRL.text = "地标识别结果"
            } else if (resultType == 4) {
                //车型识别结果
                val ivImg=findViewById<ImageView>(R.id.iv_img)
                ivImg.visibility= View.VISIBLE
                carResult = intent.getSerializableExtra("carResult") as CarIdentyResponse
                imagePath=intent.getStringExtra("image")
                if (imagePath!=null){
                    Glide.with(this).load(imagePath).into(ivImg)
                }
                val tvRL = findViewById<TextView>(R.id.tv_title)
                tvRL.text = "车型识别结果"
            } else if (resultType == 5) {
                //印章识别结果
                val ivImg=findViewById<ImageView>(R.id.iv_img)
                ivImg.visibility= View.VISIBLE
                sealResults = (intent.getSerializableExtra("sealResult") as SealIdentyResponse).items
                imagePath=intent.getStringExtra("image")
                if (imagePath!=null){
                    Glide.with(this).load(imagePath).into(ivImg)
                }
                val tvRL = findViewById<TextView>(R.id.tv_title)
                tvRL.text = "印章识别结果"
            }
        }
        // This tvRL is a separate view from the title views in the branches above, since each of
        // those was declared inside its own block.
        val tvRL = findViewById<TextView>(R.id.tv_right)
        tvRL.text = "保存"
        val ivBack = findViewById<ImageView>(R.id.iv_back)
        ivBack.setOnClickListener {
            // Lets the caller tell a plain back press (779) apart from a confirmed save (778).
            setResult(779)
            finish()
        }
        tvRL.setOnClickListener {
            // The toast, result code and finish all sit inside the block handed to confirmAction,
            // so none of them runs unless that helper invokes the block.
            confirmAction(this) {
                ToastUtils.showLong("保存成功")
                setResult(778)
                finish()
            }
        }
        // Built by appending one "label：value\n" line per field. TextUtils.isEmpty treats null and
        // "" alike, so absent fields add nothing; for example, wineNameCn "A" with a null
        // countryCn gives just "红酒名称：A\n".
        var str=""
        if (resultType==0){
            if (!TextUtils.isEmpty(redWineResult?.wineNameCn)){
                str+="红酒名称："+redWineResult?.wineNameCn+"\n"
            }
            if (!TextUtils.isEmpty(redWineResult?.countryCn)){
                str+="国家："+redWineResult?.countryCn+"\n"
            }
            if (!TextUtils.isEmpty(redWineResult?.regionCn)){
                str+="产地："+redWineResult?.regionCn+"\n"
            }
            if (!TextUtils.isEmpty(redWineResult?.subRegionCn)){
                str+="子产地："+redWineResult?.subRegionCn+"\n"
            }
            if (!TextUtils.isEmpty(redWineResult?.wineryCn)){
                str+="酒庄名："+redWineResult?.wineryCn+"\n"
            }
            if (!TextUtils.isEmpty(redWineResult?.classifyByColor)){
                str+="酒类型："+redWineResult?.classifyByColor+"\n"
            }
            if (!TextUtils.isEmpty(redWineResult?.classifyBySugar)){
                str+="糖分类型："+redWineResult?.classifyBySugar+"\n"
            }
            if (!TextUtils.isEmpty(redWineResult?.color)){
                str+="色泽："+redWineResult?.color+"\n"
            }
            if (!TextUtils.isEmpty(redWineResult?.grapeCn)){
                str+="葡萄品种："+redWineResult?.grapeCn+"\n"
            }
            if (!TextUtils.isEmpty(redWineResult?.tasteTemperature)){
                str+="品尝温度："+redWineResult?.tasteTemperature+"\n"
            }
            if (!TextUtils.isEmpty(redWineResult?.description)){
                str+="酒品描述："+redWineResult?.description+"\n"
            }
        }else if (resultType==1){
            // Every license field follows the same pattern: the field's words must be non-empty
            // for its labelled line to be added.
            if (!TextUtils.isEmpty(businessLicenseResult?.`社会信用代码`?.words)){
                str+="社会信用代码："+businessLicenseResult?.`社会信用代码`?.words+"\n"
            }
            if (!TextUtils.isEmpty(businessLicenseResult?.`组成形式`?.words)){
                str+="组成形式："+businessLicenseResult?.`组成形式`?.words+"\n"
            }
            if (!TextUtils.isEmpty(businessLicenseResult?.`经营范围`?.words)){
                str+="经营范围："+businessLicenseResult?.`经营范围`?.words+"\n"
            }
            if (!TextUtils.isEmpty(businessLicenseResult?.`成立日期`?.words)){
                str+="成立日期："+businessLicenseResult?.`成立日期`?.words+"\n"
            }
            if (!TextUtils.isEmpty(businessLicenseResult?.`法人`?.words)){
                str+="法人："+businessLicenseResult?.`法人`?.words+"\n"
            }
            if (!TextUtils.isEmpty(businessLicenseResult?.`注册资本`?.words)){
                str+="注册资本："+businessLicenseResult?.`注册资本`?.words+"\n"
            }
            if (!TextUtils.isEmpty(businessLicenseResult?.`证件编号`?.words)){
                str+="证件编号："+businessLicenseResult?.`证件编号`?.words+"\n"
            }
            if (!TextUtils.isEmpty(businessLicenseResult?.`地址`?.words)){
                str+="地址："+businessLicenseResult?.`地址`?.words+"\n"
            }
            if (!TextUtils.isEmpty(businessLicenseResult?.`单位名称`?.words)){
                str+="单位名称："+businessLicenseResult?.`单位名称`?.words+"\n"
            }
            if (!TextUtils.isEmpty(businessLicenseResult?.`有效期`?.words)){
                str+="有效期："+businessLicenseResult?.`有效期`?.words+"\n"
            }
            if (!TextUtils.isEmpty(businessLicenseResult?.`核准日期`?.words)){
                str+="核准日期："+businessLicenseResult?.`核准日期`?.words+"\n"
            }
            if (!TextUtils.isEmpty(businessLicenseResult?.`类型`?.words)){
                str+="类型："+businessLicenseResult?.`类型`?.words+"\n"
            }
        }else if (resultType==2){
            if (!TextUtils.isEmpty(carQualityResult?.CertificationNo)){
                str+="合格证编号："+carQualityResult?.CertificationNo+"\n"
            }
            if (!TextUtils.isEmpty(carQualityResult?.Manufacturer)){
                str+="车辆制造企业名称："+carQualityResult?.Manufacturer+"\n"
            }
            if (!TextUtils.isEmpty(carQualityResult?.CertificateDate)){
                // The second value on a paired line such as CarBrand is checked by nothing but the
                // first field's test; if it is null, string concatenation writes the text null in
                // its place.
                str+="发证日期："+carQualityResult?.CertificateDate+"       "+"车辆品牌："+carQualityResult?.CarBrand+"\n"
            }
            if (!TextUtils.isEmpty(carQualityResult?.CarName)){
                str+="车辆名称："+carQualityResult?.CarName+"\n"
            }
            if (!TextUtils.isEmpty(carQualityResult?.CarModel)){
                str+="车辆型号："+carQualityResult?.CarModel+"\n"
            }
            if (!TextUtils.isEmpty(carQualityResult?.VinNo)){
                str+="车架号："+carQualityResult?.VinNo+"       "+"车身颜色："+carQualityResult?.CarColor+"\n"
            }
            if (!TextUtils.isEmpty(carQualityResult?.EngineType)){
                str+="发动机型号："+carQualityResult?.EngineType+"\n"
            }
            if (!TextUtils.isEmpty(carQualityResult?.EngineNo)){
                str+="发动机号："+carQualityResult?.EngineNo+"\n"
            }
            if (!TextUtils.isEmpty(carQualityResult?.FuelType)){
                str+="燃料种类："+carQualityResult?.FuelType+"       "+"排量："+carQualityResult?.Displacement+"\n"
            }
            if (!TextUtils.isEmpty(carQualityResult?.EmissionStandard)){
                str+="排放标准："+carQualityResult?.EmissionStandard+"\n"
            }
            if (!TextUtils.isEmpty(carQualityResult?.Power)){
                str+="功率："+carQualityResult?.Power+"       "+"轮胎数："+carQualityResult?.TyreNum+"\n"
            }
            if (!TextUtils.isEmpty(carQualityResult?.Wheelbase)){
                str+="轴距："+carQualityResult?.Wheelbase+"       "+"轴数："+carQualityResult?.AxleNum+"\n"
            }
            if (!TextUtils.isEmpty(carQualityResult?.SteeringType)){
                str+="转向形式："+carQualityResult?.SteeringType+"       "+"总质量(kg)："+carQualityResult?.TotalWeight+"\n"
            }
            if (!TextUtils.isEmpty(carQualityResult?.SaddleMass)){
                str+="整备质量(kg)："+carQualityResult?.SaddleMass+"       "+"驾驶室准乘人数："+carQualityResult?.LimitPassenger+"\n"
            }
            if (!TextUtils.isEmpty(carQualityResult?.SpeedLimit)){
                str+="最高设计车速(km/h)："+carQualityResult?.SpeedLimit+"\n"
            }
            if (!TextUtils.isEmpty(carQualityResult?.ManufactureDate)){
                str+="车辆制造日期："+carQualityResult?.ManufactureDate+"\n"
            }
            if (!TextUtils.isEmpty(carQualityResult?.ChassisModel)){
                str+="底盘型号："+carQualityResult?.ChassisModel+"       "+"底盘ID："+carQualityResult?.ChassisID+"\n"
            }
            if (!TextUtils.isEmpty(carQualityResult?.SeatingCapacity)){
                // The seal flag reads 有 only for the exact string "1"; any other value, null
                // included, gives 无.
                str+="额定载客人数："+carQualityResult?.SeatingCapacity+"       "+"合格印章："+(if (carQualityResult?.QualifySeal=="1") "有" else "无")+"\n"
            }
            if (!TextUtils.isEmpty(carQualityResult?.CGSSeal)){
                // Shown only when CGSSeal is non-empty, and it then maps "1" to 有 and any other
                // value to 无, the same as the qualification seal.
                str+="CGS印章："+(if (carQualityResult?.CGSSeal=="1") "有" else "无")+"\n"
            }
        }else if (resultType==3){
            if (!TextUtils.isEmpty(locationResult?.landmark)){
                // The single landmark line has no trailing newline, since nothing follows it.
                str+="地点名称："+locationResult?.landmark
            }
        }else if (resultType==4){
            carItems=(intent.getSerializableExtra("carResult") as CarIdentyResponse).items
            // Only the first item counts; both the list and that element must be non-null before
            // the !! dereferences.
            if (!carItems.isNullOrEmpty() && carItems!![0] != null){
                str+="车型名称："+carItems!![0]!!.name+"\n"
            }
            if (!carResult?.carColor.isNullOrEmpty()){
                // Confidence uses firstOrNull, so an empty item list prints null here rather than
                // throwing.
                str+="车型颜色："+carResult?.carColor+"       "+"置信度："+ carItems?.firstOrNull()?.confidence+"\n"
            }
            // Width and height are guarded only by dimensions being non-null; each value is
            // written with a cm suffix, e.g. width 180 gives "车辆宽度：180cm".
            if (carResult?.dimensions!=null){
                str+="年份："+ carItems?.firstOrNull()?.year+"       "+"车辆宽度："+ carResult?.dimensions?.width+"cm\n"
            }
            if (carResult?.dimensions!=null){
                str+="车辆高度："+ carResult?.dimensions?.height+"cm\n"
            }
        }else if (resultType==5){
            // Every seal line reads item 0, so a response with several seals shows the first one
            // alone.
            if (!sealResults.isNullOrEmpty()){
                if (!TextUtils.isEmpty(sealResults?.get(0)?.type)){
                    // Only "ellipse" and "rectangle" get their own labels; any other non-empty
                    // type, unknown strings included, is shown as 圆章.
                    str+="印章类型："+when(sealResults?.get(0)?.type){
                        "ellipse"->"椭圆章"
                        "rectangle"->"方章"
                        else->"圆章"
                    }+"\n"
                }
                if (sealResults?.get(0)?.size!=null){
                    // The height follows the width after a run of spaces with no label of its own.
                    str+="宽度："+sealResults?.get(0)?.size?.width +"       "+sealResults?.get(0)?.size?.height +"\n"
                }
                if (sealResults?.get(0)?.topText!=null){
                    str+="上环主要文字："+sealResults?.get(0)?.topText?.value+"\n"
                }
                if (sealResults?.get(0)?.otherTexts!=null){
                    if (!sealResults?.get(0)?.otherTexts.isNullOrEmpty()){
                        // Of the other texts, only the content of the first entry is shown.
                        str+="其他位置文字："+sealResults?.get(0)?.otherTexts?.get(0)?.content+"\n"
                    }
                }
            }
        }
        val tvResult=findViewById<TextView>(R.id.tv_photo_result_message)
        // Assigned once, after all branches, so an unknown type or a result with no non-empty
        // fields leaves the view blank.
        tvResult.text=str

       val flContainer = findViewById<FrameLayout>(R.id.fl_container)
        // The banner is placed into the fl_container frame after the result text is set.
        showBanner(flContainer)
    }

    /**
     * Left empty: all setup and data reading happen in preInit.
     */
    override fun initData() {}
}
