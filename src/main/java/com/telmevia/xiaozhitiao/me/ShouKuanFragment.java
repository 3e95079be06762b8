/*
 * Form fragment for payee bank details that shows one of two label sets. The host sets the public
 * position field before the view is created: 0 shows one set of four required-field labels, and
 * any other value shows the other set. The four EditText fields are public so the host can read
 * the entered values after onCreateView has run. Each label is the field name followed by a
 * coloured asterisk built as HTML.
 */
package com.telmevia.xiaozhitiao.me;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.telmevia.xiaozhitiao.R;

public class ShouKuanFragment extends Fragment {
    /**
     * Read only in initView, so changing it after onCreateView does not change the labels.
     */
    public int position;
    /**
     * These stay null until onCreateView runs, so a host reading them earlier gets null.
     */
    public EditText yinhangZhanghaoEt;
    public EditText yinhangMingchengEt;
    public EditText yinhangKaihuEt;
    public EditText people_name_et;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,  Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View v = inflater.inflate(R.layout.fragment_shoukuan, container,false);
        initView(v);
        return v;
    }

    private void initView(View v) {
        System.out.println("1111111111111111111111111111111111111111111111111111111");
        yinhangZhanghaoEt = (EditText)v.findViewById(R.id.name_et);
        yinhangMingchengEt = (EditText)v.findViewById(R.id.leimu_et);
        yinhangKaihuEt = (EditText)v.findViewById(R.id.phone_et);
        people_name_et = (EditText)v.findViewById(R.id.people_name_et);
        // 0 picks the labels starting with 企业主体 and 对公账号; every other value, negative ones
        // included, picks the set starting with 收款人姓名.
        if(position == 0)
        {
            // The format puts "*" inside a font tag carrying the colour, so Html.fromHtml shows
            // the label plain and the asterisk in that colour. The tag is left open, so the colour
            // runs to the end of the text.
            String tips4 = String.format("企业主体" + "<font color=\"#E94916\">%s",
                    "*");
            ((TextView)v.findViewById(R.id.tips4)).setText(Html.fromHtml(tips4));
            String tips1 = String.format("对公账号" + "<font color=\"#E94916\">%s",
                    "*");
            ((TextView)v.findViewById(R.id.tips1)).setText(Html.fromHtml(tips1));
            String tips2 = String.format("银行名称" + "<font color=\"#E94916\">%s",
                    "*");
            ((TextView)v.findViewById(R.id.tips2)).setText(Html.fromHtml(tips2));
            String tips3 = String.format("开户行" + "<font color=\"#E94916\">%s",
                    "*");
            ((TextView)v.findViewById(R.id.tips3)).setText(Html.fromHtml(tips3));
        }
        else {
            String tips4 = String.format("收款人姓名" + "<font color=\"#E94916\">%s",
                    "*");
            ((TextView) v.findViewById(R.id.tips4)).setText(Html.fromHtml(tips4));
            String tips1 = String.format("银行卡账号" + "<font color=\"#E94916\">%s",
                    "*");
            ((TextView) v.findViewById(R.id.tips1)).setText(Html.fromHtml(tips1));
            String tips2 = String.format("银行名称" + "<font color=\"#E94916\">%s",
                    "*");
            ((TextView) v.findViewById(R.id.tips2)).setText(Html.fromHtml(tips2));
            String tips3 = String.format("开户行" + "<font color=\"#E94916\">%s",
                    "*");
            ((TextView) v.findViewById(R.id.tips3)).setText(Html.fromHtml(tips3));
        }
    }
}
