# runtime.s - stands in for the language's runtime library under spim.
#
# This is a small replacement, written from what the code of util.MipsCodeGenerator calls
# and from the object layout it emits; the real runtime library is not available. It holds
# __start, every built-in method that the dispatch tables name (Object, String, TextIO, Sys)
# with the meanings of Interpreter.callBuiltin, and the error routines. Run a program with it
# by appending it to the generated file:  cat out.s runtime.s > all.s; spim -notrap -file all.s
#
# Object layout: word 0 class index, word 1 size in bytes, word 2 dispatch table, then the
# attributes; a String has its length in word 3 and its characters, null-terminated, from
# byte 16. true is -1, false and null are 0. A method gets its receiver in $a0 and its n
# arguments on the stack (argument k at (n-1-k)*4($sp)), pops them and returns in $v0.
# The built-ins keep every register but $v0, $v1 and $at; when they fail they report the
# line in $a1 and the file (a String) in $a2, which the calling code loads before a call.
#
# Stand-in limits: objects come from sbrk and are never freed: there is no garbage collector,
# gc_flag is read by nobody, so -gc changes nothing, and spim stops the run when the heap
# reaches its data limit (1 MB unless spim gets -ldata N). A line of input ends at '\n' (a
# '\r' before it is dropped); each input file descriptor has one buffer, shared by the
# TextIO objects reading it.
# toString shows the object's own class and its address. spim has no clock: Sys.time adds
# /proc/uptime to the boot time in /proc/stat, and Sys.random reads /dev/urandom.

	.data
	.align 2
_rt_io_list:	.word 0		# TextIO streams: obj, in fd, out fd, next
_rt_buf:	.word 0		# scratch buffer for lines and output
_rt_bufcap:	.word 0
_rt_seed:	.word 12345
_rt_numbuf:	.space 16
_rt_heap:	.word 0		# next free heap byte and end of the sbrk blocks
_rt_heap_end:	.word 0
_rt_inbuf:	.space 128	# per fd below 32: input buffer, next byte, bytes in it
_rt_inpos:	.space 128
_rt_inlen:	.space 128
_rt_s_colon:	.asciiz ":"
_rt_s_colsp:	.asciiz ": "
_rt_s_nl:	.asciiz "\n"
_rt_s_null:	.asciiz "null pointer error"
_rt_s_div:	.asciiz "divide by zero error"
_rt_s_cast:	.asciiz "class cast error: can't cast "
_rt_s_to:	.asciiz " to "
_rt_s_eqarg:	.asciiz "null argument in method equals"
_rt_s_sie:	.asciiz "string index error: start index ("
_rt_s_lt0:	.asciiz ") < 0 in string \""
_rt_s_gtend:	.asciiz ") > end index ("
_rt_s_endidx:	.asciiz "string index error: end index ("
_rt_s_gtlen:	.asciiz ") > string length ("
_rt_s_instr:	.asciiz ") in string \""
_rt_s_quote:	.asciiz "\""
_rt_s_file:	.asciiz "file '"
_rt_s_nfound:	.asciiz "' not found"
_rt_s_cant:	.asciiz "can't write to file '"
_rt_s_q:	.asciiz "'"
_rt_s_stat:	.asciiz "/proc/stat"
_rt_s_uptime:	.asciiz "/proc/uptime"
_rt_s_urand:	.asciiz "/dev/urandom"
_rt_s_btime:	.asciiz "btime "

	.text
	.globl __start
	.globl Object.clone
	.globl Object.equals
	.globl Object.toString
	.globl String.length
	.globl String.substring
	.globl String.concat
	.globl TextIO.putString
	.globl TextIO.putInt
	.globl TextIO.getString
	.globl TextIO.getInt
	.globl TextIO.readStdin
	.globl TextIO.readFile
	.globl TextIO.writeStdout
	.globl TextIO.writeStderr
	.globl TextIO.writeFile
	.globl Sys.exit
	.globl Sys.time
	.globl Sys.random
	.globl _null_pointer_error
	.globl _divide_zero_error
	.globl _class_cast_error

# Creates the Main object from its template, runs Main_init and Main.main, exits with 0.
__start:
	la $a0, Main_template
	li $a1, 0
	li $a2, 0
	jal Object.clone
	move $a0, $v0
	jal Main_init
	move $a0, $v0
	jal Main.main
	li $a0, 0
	li $v0, 17
	syscall

#################### frames of the built-ins
# A built-in opens an 80-byte frame: $a0-$a3 at 0-12, $t0-$t9 at 16-52, $s0-$s3 at 56-68,
# $ra at 76; its arguments then lie from 80($sp) up. It ends by jumping to _rt_ret<n>.
_rt_save:
	sw $a0, 0($sp)
	sw $a1, 4($sp)
	sw $a2, 8($sp)
	sw $a3, 12($sp)
	sw $t0, 16($sp)
	sw $t1, 20($sp)
	sw $t2, 24($sp)
	sw $t3, 28($sp)
	sw $t4, 32($sp)
	sw $t5, 36($sp)
	sw $t6, 40($sp)
	sw $t7, 44($sp)
	sw $t8, 48($sp)
	sw $t9, 52($sp)
	sw $s0, 56($sp)
	sw $s1, 60($sp)
	sw $s2, 64($sp)
	sw $s3, 68($sp)
	jr $ra

_rt_restore:
	lw $a0, 0($sp)
	lw $a1, 4($sp)
	lw $a2, 8($sp)
	lw $a3, 12($sp)
	lw $t0, 16($sp)
	lw $t1, 20($sp)
	lw $t2, 24($sp)
	lw $t3, 28($sp)
	lw $t4, 32($sp)
	lw $t5, 36($sp)
	lw $t6, 40($sp)
	lw $t7, 44($sp)
	lw $t8, 48($sp)
	lw $t9, 52($sp)
	lw $s0, 56($sp)
	lw $s1, 60($sp)
	lw $s2, 64($sp)
	lw $s3, 68($sp)
	jr $ra

_rt_ret0:
	jal _rt_restore
	lw $ra, 76($sp)
	addiu $sp, $sp, 80
	jr $ra
_rt_ret1:
	jal _rt_restore
	lw $ra, 76($sp)
	addiu $sp, $sp, 84
	jr $ra
_rt_ret2:
	jal _rt_restore
	lw $ra, 76($sp)
	addiu $sp, $sp, 88
	jr $ra

#################### helpers (may change $a0-$a3, $t0-$t9, $v0, $v1; keep $s0-$s7)
# _rt_alloc: $a0 bytes (rounded up to words) -> $v0 new memory, cut from blocks taken with sbrk
_rt_alloc:
	addiu $a0, $a0, 3
	li $t0, -4
	and $a0, $a0, $t0
	lw $v0, _rt_heap
	lw $t1, _rt_heap_end
	addu $t0, $v0, $a0
	bgtu $t0, $t1, _rt_alloc_more
	sw $t0, _rt_heap
	jr $ra
_rt_alloc_more:
	move $t2, $a0
	li $t3, 32768
	bge $t2, $t3, _rt_am_1
	move $t2, $t3
_rt_am_1:
	move $t4, $a0
	move $a0, $t2
	li $v0, 9
	syscall
	move $t5, $v0
	addu $t0, $t5, $t2
	sw $t0, _rt_heap_end
	lw $v0, _rt_heap
	beq $t5, $t1, _rt_am_2		# the new block follows the old one
	move $v0, $t5
_rt_am_2:
	addu $t0, $v0, $t4
	sw $t0, _rt_heap
	jr $ra

# _rt_new_string: $a0 length -> $v0 String object with room for that many characters
_rt_new_string:
	addiu $sp, $sp, -8
	sw $ra, 4($sp)
	sw $a0, 0($sp)
	addiu $a0, $a0, 17
	jal _rt_alloc
	lw $t1, 0($sp)
	la $t0, String_template
	lw $t0, 0($t0)
	sw $t0, 0($v0)
	addiu $t2, $t1, 20
	li $t3, -4
	and $t2, $t2, $t3
	sw $t2, 4($v0)
	la $t0, String_dispatch_table
	sw $t0, 8($v0)
	sw $t1, 12($v0)
	addu $t0, $v0, $t1
	sb $zero, 16($t0)
	lw $ra, 4($sp)
	addiu $sp, $sp, 8
	jr $ra

# _rt_memcpy: copies $a2 bytes from $a1 to $a0
_rt_memcpy:
	blez $a2, _rt_memcpy_done
	lbu $t0, 0($a1)
	sb $t0, 0($a0)
	addiu $a0, $a0, 1
	addiu $a1, $a1, 1
	addiu $a2, $a2, -1
	j _rt_memcpy
_rt_memcpy_done:
	jr $ra

# _rt_buf_ensure: $a0 bytes needed -> $v0 scratch buffer of at least that size (kept content)
_rt_buf_ensure:
	lw $v0, _rt_buf
	lw $t0, _rt_bufcap
	ble $a0, $t0, _rt_be_done
	addiu $sp, $sp, -12
	sw $ra, 8($sp)
	sll $t1, $t0, 1
	bge $t1, $a0, _rt_be_1
	move $t1, $a0
_rt_be_1:
	li $t2, 256
	bge $t1, $t2, _rt_be_2
	move $t1, $t2
_rt_be_2:
	sw $t1, 4($sp)
	move $a0, $t1
	jal _rt_alloc
	sw $v0, 0($sp)
	move $a0, $v0
	lw $a1, _rt_buf
	lw $a2, _rt_bufcap
	jal _rt_memcpy
	lw $v0, 0($sp)
	lw $t1, 4($sp)
	sw $v0, _rt_buf
	sw $t1, _rt_bufcap
	lw $ra, 8($sp)
	addiu $sp, $sp, 12
_rt_be_done:
	jr $ra

# _rt_write: writes $a2 bytes at $a1 to file descriptor $a0
_rt_write:
	blez $a2, _rt_write_done
	li $v0, 15
	syscall
_rt_write_done:
	jr $ra

# _rt_write_cstr: writes the null-terminated text at $a1 to fd $a0
_rt_write_cstr:
	move $t0, $a1
_rt_wc_loop:
	lbu $t1, 0($t0)
	beqz $t1, _rt_wc_end
	addiu $t0, $t0, 1
	j _rt_wc_loop
_rt_wc_end:
	subu $a2, $t0, $a1
	j _rt_write

# _rt_write_sobj: writes the characters of String object $a1 to fd $a0
_rt_write_sobj:
	beqz $a1, _rt_write_done
	lw $a2, 12($a1)
	addiu $a1, $a1, 16
	j _rt_write

# _rt_format_int: $a0 int -> $v0 start of its decimal text in _rt_numbuf, $v1 its length
_rt_format_int:
	la $t0, _rt_numbuf+16
	move $v0, $t0
	move $t2, $a0
	bgez $a0, _rt_fi_loop
	subu $t2, $zero, $a0
_rt_fi_loop:
	li $t3, 10
	divu $t2, $t3
	mfhi $t4
	mflo $t2
	addiu $t4, $t4, 48
	addiu $v0, $v0, -1
	sb $t4, 0($v0)
	bnez $t2, _rt_fi_loop
	bgez $a0, _rt_fi_done
	li $t4, 45
	addiu $v0, $v0, -1
	sb $t4, 0($v0)
_rt_fi_done:
	subu $v1, $t0, $v0
	jr $ra

# _rt_write_int: writes int $a1 in decimal to fd $a0
_rt_write_int:
	addiu $sp, $sp, -8
	sw $ra, 4($sp)
	sw $a0, 0($sp)
	move $a0, $a1
	jal _rt_format_int
	lw $a0, 0($sp)
	move $a1, $v0
	move $a2, $v1
	lw $ra, 4($sp)
	addiu $sp, $sp, 8
	j _rt_write

# _rt_class_name: class index $a0 -> $v0 String object with the class name
_rt_class_name:
	la $t0, class_name_table
	sll $a0, $a0, 2
	addu $t0, $t0, $a0
	lw $v0, 0($t0)
	jr $ra

# _rt_is_string: object $a0 -> $v0 1 if it is a String, else 0
_rt_is_string:
	la $t0, String_template
	lw $t0, 0($t0)
	lw $t1, 0($a0)
	seq $v0, $t0, $t1
	jr $ra

#################### errors: "file:line: message" on stderr, exit status -1
# _rt_err_begin: writes "file:line: " for line $a1 and file String $a2
_rt_err_begin:
	addiu $sp, $sp, -8
	sw $ra, 4($sp)
	sw $a1, 0($sp)
	li $a0, 2
	move $a1, $a2
	jal _rt_write_sobj
	li $a0, 2
	la $a1, _rt_s_colon
	jal _rt_write_cstr
	li $a0, 2
	lw $a1, 0($sp)
	jal _rt_write_int
	li $a0, 2
	la $a1, _rt_s_colsp
	jal _rt_write_cstr
	lw $ra, 4($sp)
	addiu $sp, $sp, 8
	jr $ra

# _rt_err_cstr / _rt_err_int / _rt_err_sobj: write text $a0, int $a0, String $a0 on stderr
_rt_err_cstr:
	move $a1, $a0
	li $a0, 2
	j _rt_write_cstr
_rt_err_int:
	move $a1, $a0
	li $a0, 2
	j _rt_write_int
_rt_err_sobj:
	move $a1, $a0
	li $a0, 2
	j _rt_write_sobj

# _rt_err_fail: writes text $a0, a newline, and exits with -1
_rt_err_fail:
	jal _rt_err_cstr
_rt_err_end:
	la $a0, _rt_s_nl
	jal _rt_err_cstr
	li $a0, -1
	li $v0, 17
	syscall

# _rt_fail_at: fails with message $a0 at line $a1, file $a2
_rt_fail_at:
	move $s0, $a0
	jal _rt_err_begin
	move $a0, $s0
	j _rt_err_fail

_null_pointer_error:
	la $a0, _rt_s_null
	j _rt_fail_at

_divide_zero_error:
	la $a0, _rt_s_div
	j _rt_fail_at

# $t0 = class index of the object, $t1 = class index of the cast's type
_class_cast_error:
	move $s0, $t0
	move $s1, $t1
	jal _rt_err_begin
	la $a0, _rt_s_cast
	jal _rt_err_cstr
	move $a0, $s0
	jal _rt_class_name
	move $a0, $v0
	jal _rt_err_sobj
	la $a0, _rt_s_to
	jal _rt_err_cstr
	move $a0, $s1
	jal _rt_class_name
	move $a0, $v0
	jal _rt_err_sobj
	j _rt_err_end

#################### Object
# clone(): a copy of the receiver (or of a template, for new C()); a clone of a TextIO object
# shares its streams. new String() gives the empty string.
Object.clone:
	addiu $sp, $sp, -80
	sw $ra, 76($sp)
	jal _rt_save
	move $s0, $a0
	jal _rt_is_string
	beqz $v0, _rt_clone_obj
	lw $t0, 4($s0)
	li $t1, 20
	bge $t0, $t1, _rt_clone_obj
	li $a0, 0
	jal _rt_new_string
	j _rt_ret0
_rt_clone_obj:
	lw $a0, 4($s0)
	jal _rt_alloc
	move $s1, $v0
	move $a0, $v0
	move $a1, $s0
	lw $a2, 4($s0)
	jal _rt_memcpy
	move $a0, $s0
	jal _rt_io_find
	beqz $v0, _rt_clone_done
	move $s2, $v0
	move $a0, $s1
	jal _rt_io_new
	lw $t0, 4($s2)
	sw $t0, 4($v0)
	lw $t0, 8($s2)
	sw $t0, 8($v0)
_rt_clone_done:
	move $v0, $s1
	j _rt_ret0

# equals(x): identity, or equal text when both are Strings; x null fails.
Object.equals:
	addiu $sp, $sp, -80
	sw $ra, 76($sp)
	jal _rt_save
	move $s0, $a0
	lw $s1, 80($sp)
	bnez $s1, _rt_eq_1
	la $a0, _rt_s_eqarg
	j _rt_fail_at
_rt_eq_1:
	li $v0, -1
	beq $s0, $s1, _rt_ret1
	jal _rt_is_string
	beqz $v0, _rt_eq_false
	move $a0, $s1
	jal _rt_is_string
	beqz $v0, _rt_eq_false
	lw $t0, 12($s0)
	lw $t1, 12($s1)
	bne $t0, $t1, _rt_eq_false
	addiu $t2, $s0, 16
	addiu $t3, $s1, 16
_rt_eq_loop:
	li $v0, -1
	blez $t0, _rt_ret1
	lbu $t4, 0($t2)
	lbu $t5, 0($t3)
	bne $t4, $t5, _rt_eq_false
	addiu $t2, $t2, 1
	addiu $t3, $t3, 1
	addiu $t0, $t0, -1
	j _rt_eq_loop
_rt_eq_false:
	li $v0, 0
	j _rt_ret1

# toString(): "Class@hex address"; a String gives itself.
Object.toString:
	addiu $sp, $sp, -80
	sw $ra, 76($sp)
	jal _rt_save
	move $s0, $a0
	jal _rt_is_string
	move $t0, $v0
	move $v0, $s0
	bnez $t0, _rt_ret0
	la $s2, _rt_numbuf+16
	move $t0, $s0
_rt_ts_hex:
	andi $t1, $t0, 15
	addiu $t2, $t1, 48
	blt $t1, 10, _rt_ts_digit
	addiu $t2, $t1, 87
_rt_ts_digit:
	addiu $s2, $s2, -1
	sb $t2, 0($s2)
	srl $t0, $t0, 4
	bnez $t0, _rt_ts_hex
	lw $a0, 0($s0)
	jal _rt_class_name
	move $s3, $v0
	lw $a0, 12($s3)
	la $t0, _rt_numbuf+16
	subu $t0, $t0, $s2
	addu $a0, $a0, $t0
	addiu $a0, $a0, 1
	jal _rt_new_string
	move $s1, $v0
	addiu $a0, $v0, 16
	addiu $a1, $s3, 16
	lw $a2, 12($s3)
	jal _rt_memcpy
	li $t0, 64
	sb $t0, 0($a0)
	addiu $a0, $a0, 1
	move $a1, $s2
	la $a2, _rt_numbuf+16
	subu $a2, $a2, $s2
	jal _rt_memcpy
	move $v0, $s1
	j _rt_ret0

#################### String
String.length:
	lw $v0, 12($a0)
	jr $ra

# substring(b, e): characters b..e-1; fails unless 0 <= b <= e <= length.
String.substring:
	addiu $sp, $sp, -80
	sw $ra, 76($sp)
	jal _rt_save
	move $s0, $a0
	lw $s1, 84($sp)
	lw $s2, 80($sp)
	bgez $s1, _rt_sub_1
	jal _rt_err_begin
	la $a0, _rt_s_sie
	jal _rt_err_cstr
	move $a0, $s1
	jal _rt_err_int
	la $a0, _rt_s_lt0
	j _rt_sub_fail
_rt_sub_1:
	ble $s1, $s2, _rt_sub_2
	jal _rt_err_begin
	la $a0, _rt_s_sie
	jal _rt_err_cstr
	move $a0, $s1
	jal _rt_err_int
	la $a0, _rt_s_gtend
	jal _rt_err_cstr
	move $a0, $s2
	jal _rt_err_int
	la $a0, _rt_s_instr
	j _rt_sub_fail
_rt_sub_2:
	lw $t0, 12($s0)
	ble $s2, $t0, _rt_sub_3
	jal _rt_err_begin
	la $a0, _rt_s_endidx
	jal _rt_err_cstr
	move $a0, $s2
	jal _rt_err_int
	la $a0, _rt_s_gtlen
	jal _rt_err_cstr
	lw $a0, 12($s0)
	jal _rt_err_int
	la $a0, _rt_s_instr
_rt_sub_fail:
	jal _rt_err_cstr
	move $a0, $s0
	jal _rt_err_sobj
	la $a0, _rt_s_quote
	j _rt_err_fail
_rt_sub_3:
	subu $a0, $s2, $s1
	jal _rt_new_string
	move $s3, $v0
	addiu $a0, $v0, 16
	addiu $a1, $s0, 16
	addu $a1, $a1, $s1
	subu $a2, $s2, $s1
	jal _rt_memcpy
	move $v0, $s3
	j _rt_ret2

# concat(s): the receiver's text followed by s's; s null fails.
String.concat:
	addiu $sp, $sp, -80
	sw $ra, 76($sp)
	jal _rt_save
	move $s0, $a0
	lw $s1, 80($sp)
	bnez $s1, _rt_cat_1
	la $a0, _rt_s_null
	j _rt_fail_at
_rt_cat_1:
	lw $a0, 12($s0)
	lw $t0, 12($s1)
	addu $a0, $a0, $t0
	jal _rt_new_string
	move $s2, $v0
	addiu $a0, $v0, 16
	addiu $a1, $s0, 16
	lw $a2, 12($s0)
	jal _rt_memcpy
	addiu $a1, $s1, 16
	lw $a2, 12($s1)
	jal _rt_memcpy
	move $v0, $s2
	j _rt_ret1

#################### TextIO: each object has an input and an output file descriptor
# _rt_io_find: object $a0 -> $v0 its stream entry, or 0
_rt_io_find:
	lw $v0, _rt_io_list
_rt_iof_loop:
	beqz $v0, _rt_iof_done
	lw $t0, 0($v0)
	beq $t0, $a0, _rt_iof_done
	lw $v0, 12($v0)
	j _rt_iof_loop
_rt_iof_done:
	jr $ra

# _rt_io_new: object $a0 -> $v0 a new entry for it reading stdin and writing stdout
_rt_io_new:
	addiu $sp, $sp, -8
	sw $ra, 4($sp)
	sw $a0, 0($sp)
	li $a0, 16
	jal _rt_alloc
	lw $t0, 0($sp)
	sw $t0, 0($v0)
	sw $zero, 4($v0)
	li $t0, 1
	sw $t0, 8($v0)
	lw $t0, _rt_io_list
	sw $t0, 12($v0)
	sw $v0, _rt_io_list
	lw $ra, 4($sp)
	addiu $sp, $sp, 8
	jr $ra

# _rt_io_get: object $a0 -> $v0 its entry, made on first use
_rt_io_get:
	addiu $sp, $sp, -4
	sw $ra, 0($sp)
	jal _rt_io_find
	bnez $v0, _rt_iog_done
	jal _rt_io_new
_rt_iog_done:
	lw $ra, 0($sp)
	addiu $sp, $sp, 4
	jr $ra

# _rt_getc: fd $a0 -> $v0 its next input byte, -1 at end of input (fds below 32 get a 4K buffer)
_rt_getc:
	sltiu $t0, $a0, 32
	beqz $t0, _rt_getc_raw
	sll $t0, $a0, 2
	lw $t1, _rt_inpos($t0)
	lw $t2, _rt_inlen($t0)
	bge $t1, $t2, _rt_getc_fill
	lw $t3, _rt_inbuf($t0)
	addu $t3, $t3, $t1
	lbu $v0, 0($t3)
	addiu $t1, $t1, 1
	sw $t1, _rt_inpos($t0)
	jr $ra
_rt_getc_fill:
	addiu $sp, $sp, -12
	sw $ra, 8($sp)
	sw $a0, 4($sp)
	sw $t0, 0($sp)
	lw $v0, _rt_inbuf($t0)
	bnez $v0, _rt_getc_read
	li $a0, 4096
	jal _rt_alloc
	lw $t0, 0($sp)
	sw $v0, _rt_inbuf($t0)
_rt_getc_read:
	move $a1, $v0
	lw $a0, 4($sp)
	li $a2, 4096
	li $v0, 14
	syscall
	lw $t0, 0($sp)
	lw $ra, 8($sp)
	addiu $sp, $sp, 12
	sw $zero, _rt_inpos($t0)
	sw $zero, _rt_inlen($t0)
	blez $v0, _rt_getc_eof
	sw $v0, _rt_inlen($t0)
	li $t1, 1
	sw $t1, _rt_inpos($t0)
	lw $t3, _rt_inbuf($t0)
	lbu $v0, 0($t3)
	jr $ra
_rt_getc_raw:
	la $a1, _rt_numbuf
	li $a2, 1
	li $v0, 14
	syscall
	blez $v0, _rt_getc_eof
	lbu $v0, _rt_numbuf
	jr $ra
_rt_getc_eof:
	li $v0, -1
	jr $ra

# _rt_readline: fd $a0 -> $v0 the line's length in _rt_buf (without '\n'), -1 at end of input
_rt_readline:
	addiu $sp, $sp, -16
	sw $ra, 8($sp)
	sw $a0, 4($sp)
	sw $zero, 0($sp)
_rt_rl_loop:
	lw $a0, 4($sp)
	jal _rt_getc
	lw $t0, 0($sp)
	bltz $v0, _rt_rl_eof
	li $t2, 10
	beq $v0, $t2, _rt_rl_end
	lw $t1, _rt_bufcap
	blt $t0, $t1, _rt_rl_put
	sw $v0, 12($sp)
	addiu $a0, $t0, 1
	jal _rt_buf_ensure
	lw $v0, 12($sp)
	lw $t0, 0($sp)
_rt_rl_put:
	lw $t1, _rt_buf
	addu $t1, $t1, $t0
	sb $v0, 0($t1)
	addiu $t0, $t0, 1
	sw $t0, 0($sp)
	j _rt_rl_loop
_rt_rl_eof:
	bnez $t0, _rt_rl_end
	li $v0, -1
	j _rt_rl_ret
_rt_rl_end:
	move $v0, $t0
	beqz $v0, _rt_rl_ret
	lw $t1, _rt_buf
	addu $t1, $t1, $v0
	lbu $t1, -1($t1)
	li $t2, 13
	bne $t1, $t2, _rt_rl_ret
	addiu $v0, $v0, -1
_rt_rl_ret:
	lw $ra, 8($sp)
	addiu $sp, $sp, 16
	jr $ra

# putString(s): writes s, with \n \t \f \r \" \\ turned into their characters; returns the receiver.
TextIO.putString:
	addiu $sp, $sp, -80
	sw $ra, 76($sp)
	jal _rt_save
	move $s0, $a0
	lw $s1, 80($sp)
	bnez $s1, _rt_ps_1
	la $a0, _rt_s_null
	j _rt_fail_at
_rt_ps_1:
	lw $a0, 12($s1)
	jal _rt_buf_ensure
	move $s2, $v0
	lw $t0, 12($s1)
	addiu $t1, $s1, 16
	addu $t0, $t0, $t1
	move $t2, $v0
_rt_ps_loop:
	bge $t1, $t0, _rt_ps_out
	lbu $t3, 0($t1)
	addiu $t1, $t1, 1
	li $t4, 92
	bne $t3, $t4, _rt_ps_put
	bge $t1, $t0, _rt_ps_put
	lbu $t4, 0($t1)
	li $t5, 10
	li $t6, 110
	beq $t4, $t6, _rt_ps_esc
	li $t5, 9
	li $t6, 116
	beq $t4, $t6, _rt_ps_esc
	li $t5, 12
	li $t6, 102
	beq $t4, $t6, _rt_ps_esc
	li $t5, 13
	li $t6, 114
	beq $t4, $t6, _rt_ps_esc
	li $t5, 34
	beq $t4, $t5, _rt_ps_esc
	li $t5, 92
	beq $t4, $t5, _rt_ps_esc
	j _rt_ps_put
_rt_ps_esc:
	move $t3, $t5
	addiu $t1, $t1, 1
_rt_ps_put:
	sb $t3, 0($t2)
	addiu $t2, $t2, 1
	j _rt_ps_loop
_rt_ps_out:
	subu $s3, $t2, $s2
	move $a0, $s0
	jal _rt_io_get
	lw $a0, 8($v0)
	move $a1, $s2
	move $a2, $s3
	jal _rt_write
	move $v0, $s0
	j _rt_ret1

# putInt(i): writes i in decimal; returns the receiver.
TextIO.putInt:
	addiu $sp, $sp, -80
	sw $ra, 76($sp)
	jal _rt_save
	move $s0, $a0
	jal _rt_io_get
	lw $a0, 8($v0)
	lw $a1, 80($sp)
	jal _rt_write_int
	move $v0, $s0
	j _rt_ret1

# getString(): the next input line, null at end of input.
TextIO.getString:
	addiu $sp, $sp, -80
	sw $ra, 76($sp)
	jal _rt_save
	jal _rt_io_get
	lw $a0, 4($v0)
	jal _rt_readline
	move $s0, $v0
	li $v0, 0
	bltz $s0, _rt_ret0
	move $a0, $s0
	jal _rt_new_string
	move $s1, $v0
	addiu $a0, $v0, 16
	lw $a1, _rt_buf
	move $a2, $s0
	jal _rt_memcpy
	move $v0, $s1
	j _rt_ret0

# getInt(): the next input line as an int (Integer.parseInt); 0 if it is not one or at end.
TextIO.getInt:
	addiu $sp, $sp, -80
	sw $ra, 76($sp)
	jal _rt_save
	jal _rt_io_get
	lw $a0, 4($v0)
	jal _rt_readline
	blez $v0, _rt_gi_bad
	lw $t0, _rt_buf
	addu $t1, $t0, $v0
	li $t2, 0			# negative?
	li $t3, -2147483647		# limit
	lbu $t4, 0($t0)
	li $t5, 45
	bne $t4, $t5, _rt_gi_plus
	li $t2, 1
	li $t3, -2147483648
	j _rt_gi_sign
_rt_gi_plus:
	li $t5, 43
	bne $t4, $t5, _rt_gi_digits
_rt_gi_sign:
	addiu $t0, $t0, 1
	beq $t0, $t1, _rt_gi_bad
_rt_gi_digits:
	li $v0, 0			# accumulated negatively, as Integer.parseInt does
	li $t6, -214748364
	li $t7, 10
_rt_gi_loop:
	beq $t0, $t1, _rt_gi_done
	lbu $t4, 0($t0)
	addiu $t4, $t4, -48
	bltz $t4, _rt_gi_bad
	bge $t4, $t7, _rt_gi_bad
	blt $v0, $t6, _rt_gi_bad
	mul $v0, $v0, $t7
	addu $t5, $t3, $t4
	blt $v0, $t5, _rt_gi_bad
	subu $v0, $v0, $t4
	addiu $t0, $t0, 1
	j _rt_gi_loop
_rt_gi_done:
	bnez $t2, _rt_ret0
	subu $v0, $zero, $v0
	j _rt_ret0
_rt_gi_bad:
	li $v0, 0
	j _rt_ret0

# readStdin(): input from stdin again.
TextIO.readStdin:
	addiu $sp, $sp, -80
	sw $ra, 76($sp)
	jal _rt_save
	jal _rt_io_get
	sw $zero, 4($v0)
	li $v0, 0
	j _rt_ret0

# readFile(name): input from the named file; fails if it cannot be opened.
TextIO.readFile:
	addiu $sp, $sp, -80
	sw $ra, 76($sp)
	jal _rt_save
	lw $s1, 80($sp)
	bnez $s1, _rt_rf_1
	la $a0, _rt_s_null
	j _rt_fail_at
_rt_rf_1:
	addiu $a0, $s1, 16
	li $a1, 0
	li $a2, 0
	li $v0, 13
	syscall
	move $s2, $v0
	bgez $s2, _rt_rf_2
	la $s0, _rt_s_nfound
	la $a0, _rt_s_file
	j _rt_io_fail
_rt_rf_2:
	lw $a0, 0($sp)
	jal _rt_io_get
	sw $s2, 4($v0)
	li $v0, 0
	j _rt_ret1

# writeStdout(), writeStderr(): output to stdout, to stderr.
TextIO.writeStdout:
	li $v0, 1
	j _rt_set_out
TextIO.writeStderr:
	li $v0, 2
_rt_set_out:
	addiu $sp, $sp, -80
	sw $ra, 76($sp)
	jal _rt_save
	move $s0, $v0
	jal _rt_io_get
	sw $s0, 8($v0)
	li $v0, 0
	j _rt_ret0

# writeFile(name): output to the named file, made anew; fails if it cannot be written.
TextIO.writeFile:
	addiu $sp, $sp, -80
	sw $ra, 76($sp)
	jal _rt_save
	lw $s1, 80($sp)
	bnez $s1, _rt_wf_1
	la $a0, _rt_s_null
	j _rt_fail_at
_rt_wf_1:
	addiu $a0, $s1, 16
	li $a1, 0x241			# O_WRONLY | O_CREAT | O_TRUNC
	li $a2, 0x1a4			# 0644
	li $v0, 13
	syscall
	move $s2, $v0
	bgez $s2, _rt_wf_2
	la $s0, _rt_s_q
	la $a0, _rt_s_cant
	j _rt_io_fail
_rt_wf_2:
	lw $a0, 0($sp)
	jal _rt_io_get
	sw $s2, 8($v0)
	li $v0, 0
	j _rt_ret1

# _rt_io_fail: fails with text $a0, file name String $s1, text $s0 (line and file saved in the frame)
_rt_io_fail:
	move $s3, $a0
	lw $a1, 4($sp)
	lw $a2, 8($sp)
	jal _rt_err_begin
	move $a0, $s3
	jal _rt_err_cstr
	move $a0, $s1
	jal _rt_err_sobj
	move $a0, $s0
	j _rt_err_fail

#################### Sys
Sys.exit:
	lw $a0, 0($sp)
	li $v0, 17
	syscall

# _rt_read_file: path $a0 -> $v0 bytes of the whole file read into _rt_buf, -1 if it won't open
_rt_read_file:
	addiu $sp, $sp, -12
	sw $ra, 8($sp)
	li $a1, 0
	li $a2, 0
	li $v0, 13
	syscall
	bltz $v0, _rt_rdf_ret
	sw $v0, 4($sp)
	sw $zero, 0($sp)
_rt_rdf_loop:
	lw $a0, 0($sp)
	addiu $a0, $a0, 1025
	jal _rt_buf_ensure
	lw $t0, 0($sp)
	lw $a0, 4($sp)
	addu $a1, $v0, $t0
	li $a2, 1024
	li $v0, 14
	syscall
	blez $v0, _rt_rdf_end
	lw $t0, 0($sp)
	addu $t0, $t0, $v0
	sw $t0, 0($sp)
	j _rt_rdf_loop
_rt_rdf_end:
	lw $a0, 4($sp)
	li $v0, 16
	syscall
	lw $v0, 0($sp)
	lw $t0, _rt_buf
	addu $t0, $t0, $v0
	sb $zero, 0($t0)
_rt_rdf_ret:
	lw $ra, 8($sp)
	addiu $sp, $sp, 12
	jr $ra

# _rt_parse_uint: the decimal digits from $a0 -> $v0 their value
_rt_parse_uint:
	li $v0, 0
	li $t2, 10
_rt_pu_loop:
	lbu $t0, 0($a0)
	addiu $t0, $t0, -48
	bltz $t0, _rt_pu_done
	bge $t0, $t2, _rt_pu_done
	mul $v0, $v0, $t2
	addu $v0, $v0, $t0
	addiu $a0, $a0, 1
	j _rt_pu_loop
_rt_pu_done:
	jr $ra

# time(): seconds since the epoch (boot time from /proc/stat plus /proc/uptime), 0 if unknown.
Sys.time:
	addiu $sp, $sp, -80
	sw $ra, 76($sp)
	jal _rt_save
	li $s0, 0
	la $a0, _rt_s_stat
	jal _rt_read_file
	blez $v0, _rt_time_done
	lw $t0, _rt_buf
_rt_time_find:
	la $t1, _rt_s_btime
	move $t2, $t0
_rt_time_cmp:
	lbu $t3, 0($t1)
	beqz $t3, _rt_time_found
	lbu $t4, 0($t2)
	beqz $t4, _rt_time_done
	addiu $t1, $t1, 1
	addiu $t2, $t2, 1
	beq $t3, $t4, _rt_time_cmp
	addiu $t0, $t0, 1
	j _rt_time_find
_rt_time_found:
	move $a0, $t2
	jal _rt_parse_uint
	move $s1, $v0
	la $a0, _rt_s_uptime
	jal _rt_read_file
	blez $v0, _rt_time_done
	lw $a0, _rt_buf
	jal _rt_parse_uint
	addu $s0, $s1, $v0
_rt_time_done:
	move $v0, $s0
	j _rt_ret0

# random(): an int in 0 .. 2147483646 from /dev/urandom (a linear congruence if it won't open).
Sys.random:
	addiu $sp, $sp, -80
	sw $ra, 76($sp)
	jal _rt_save
	la $a0, _rt_s_urand
	li $a1, 0
	li $a2, 0
	li $v0, 13
	syscall
	bltz $v0, _rt_rand_lcg
	move $s0, $v0
	move $a0, $v0
	la $a1, _rt_numbuf
	li $a2, 4
	li $v0, 14
	syscall
	move $s1, $v0
	move $a0, $s0
	li $v0, 16
	syscall
	li $t0, 4
	bne $s1, $t0, _rt_rand_lcg
	lw $t0, _rt_numbuf
	j _rt_rand_done
_rt_rand_lcg:
	lw $t0, _rt_seed
	li $t1, 1103515245
	mul $t0, $t0, $t1
	addiu $t0, $t0, 12345
	sw $t0, _rt_seed
_rt_rand_done:
	li $t1, 0x7fffffff
	and $t0, $t0, $t1
	divu $t0, $t1
	mfhi $v0
	j _rt_ret0
