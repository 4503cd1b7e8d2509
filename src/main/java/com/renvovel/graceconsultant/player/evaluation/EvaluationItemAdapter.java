/*
 * Binds each evaluation entry to an item row with a rounded avatar, name, time, four star ratings
 * and optional text. The adapter reads the caller's list by reference, so the activity's in-place
 * changes appear after it calls notifyDataSetChanged. ViewHolder looks up each row's views once
 * when the row is inflated, and onBindViewHolder reuses them for every entry it shows.
 */
package com.renvovel.graceconsultant.player.evaluation;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvovel.graceconsultant.player.R;
import com.renvovel.graceconsultant.player.module.usercenter.EvaluationModel;
import com.renvovel.graceconsultant.player.view.CustomStarView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.List;

/**
 * 类名 活动-评价-适配器
 */

public class EvaluationItemAdapter extends RecyclerView.Adapter<EvaluationItemAdapter.ViewHolder> {

    /**
     * This is the caller's list object, not a copy. Changes made outside are seen here on the next
     * bind or count.
     */
    private List<EvaluationModel.DataBean.ListBean> mDatas;

    public EvaluationItemAdapter(List<EvaluationModel.DataBean.ListBean> datas) {
        mDatas = datas;
    }

    /**
     * A placeholder avatar is shown while loading and when the URL is empty. Images are cached in
     * memory and on disk, and the 360 px corner radius rounds the avatar.
     */
    private DisplayImageOptions mCircleImageOptions = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.mipmap.evaluation_avatar)
            .showImageForEmptyUri(R.mipmap.evaluation_avatar)
            .cacheInMemory(true).cacheOnDisk(true)
            .displayer(new RoundedBitmapDisplayer(360))
            .build(); // 创建配置过得DisplayImageOption对象


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Because the row is inflated with no parent, the layout_ attributes on the item's root in
        // XML are not applied. RecyclerView then gives the row its default layout params.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recyclerview_evaluation, null);
        return new EvaluationItemAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(EvaluationItemAdapter.ViewHolder holder, int position) {

        // The dashed separator is hidden on the first row, so it only appears between rows. Both
        // branches are needed because rows are reused at other positions.
        if (position == 0){
            holder.mItem_tv_evaluation_dash.setVisibility(View.GONE);
        }else {
            holder.mItem_tv_evaluation_dash.setVisibility(View.VISIBLE);
        }

        // The position indexes mDatas directly. The list must not change size without a notify
        // call, or a stale position could fall outside it.
        EvaluationModel.DataBean.ListBean evaluationBean = mDatas.get(position);

        //头像
        ImageLoader.getInstance().displayImage(evaluationBean.getAvatar(),
                holder.mEvaluation_avatar, mCircleImageOptions);
        //名字
        holder.mEvaluation_name.setText(evaluationBean.getNickname());
        //时间
        holder.mEvaluation_date.setText(evaluationBean.getAdd_time());
        //清晰程度
        holder.mEvaluation_radish_distinct.setCurrentChoose(evaluationBean.getArticulation());
        //服务态度
        holder.mEvaluation_radish_attitude.setCurrentChoose(evaluationBean.getProfessional_attitude());
        //专业程度
        holder.mEvaluation_radish_course.setCurrentChoose(evaluationBean.getProfessional_level());
        //沟通效率
        holder.mEvaluation_radish_communicate.setCurrentChoose(evaluationBean.getEffective());
        //文字内容
        if (TextUtils.isEmpty(evaluationBean.getContent())) {
            holder.mItem_tv_evaluation_content.setVisibility(View.GONE);
        } else {
            holder.mItem_tv_evaluation_content.setVisibility(View.VISIBLE);
            holder.mItem_tv_evaluation_content.setText(evaluationBean.getContent());
        }

    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    /**
     * 设置数据
     *
     * @param datas
     */
    public void setListDatas(List<EvaluationModel.DataBean.ListBean> datas) {
        mDatas = datas;
    }


    public static class ViewHolder extends RecyclerView.ViewHolder {
        //虚线
        private final ImageView mItem_tv_evaluation_dash;
        //头像
        private final ImageView mEvaluation_avatar;
        //名字
        private final TextView mEvaluation_name;
        //时间
        private final TextView mEvaluation_date;
        //清晰度
        private final CustomStarView mEvaluation_radish_distinct;
        //服务态度
        private final CustomStarView mEvaluation_radish_attitude;
        //专业度
        private final CustomStarView mEvaluation_radish_course;
        //沟通效率
        private final CustomStarView mEvaluation_radish_communicate;
        //内容
        private final TextView mItem_tv_evaluation_content;

        /**
         * Each lookup runs once per inflated row. onBindViewHolder then only sets values on these
         * saved views.
         */
        public ViewHolder(View itemView) {
            super(itemView);

            mItem_tv_evaluation_dash = (ImageView) itemView.findViewById(R.id.item_tv_evaluation_dash);
            //头像
            mEvaluation_avatar = (ImageView) itemView.findViewById(R.id.item_iv_rcv_evaluation_avatar);
            //名字
            mEvaluation_name = (TextView) itemView.findViewById(R.id.item_tv_rcv_evaluation_name);
            //日期
            mEvaluation_date = (TextView) itemView.findViewById(R.id.item_tv_rcv_evaluation_date);
            //清晰程度
            mEvaluation_radish_distinct = (CustomStarView) itemView.findViewById(R.id.item_csv_rcv_evaluation_radish_distinct);
            //服务态度
            mEvaluation_radish_attitude = (CustomStarView) itemView.findViewById(R.id.item_csv_rcv_evaluation_radish_attitude);
            //专业程度
            mEvaluation_radish_course = (CustomStarView) itemView.findViewById(R.id.item_csv_rcv_evaluation_radish_course);
            //沟通效率
            mEvaluation_radish_communicate = (CustomStarView) itemView.findViewById(R.id.item_csv_rcv_evaluation_radish_communicate);
            //文字内容
            mItem_tv_evaluation_content = (TextView) itemView.findViewById(R.id.item_tv_evaluation_content);

        }
    }
}
