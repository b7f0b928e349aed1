package com.example.newjowinway;

/** 编辑乘客：AddPassenger 读 "passitem" 填好表单，以 EDIT 保存 */
public class EditPassenger extends AddPassenger {
}
