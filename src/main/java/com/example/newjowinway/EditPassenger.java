package com.example.newjowinway;

/** 编辑乘客（学生：icon "xc"）：AddPassenger 读 "passitem" 填好表单，以 EDIT（学生 PUT）保存 */
public class EditPassenger extends AddPassenger {
}
